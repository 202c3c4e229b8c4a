package com.daltadex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Label for the remove button on a cart row, localized with the lang captured at construction.
 */
private class CartRowRemoveLabel(
                    private val lang: String
                ) : Function3<RowScope, Composer, Int, Unit> {
                    @Composable
                    override fun invoke(
                        scope: RowScope,
                        composer: Composer,
                        changed: Int
                    ) {
                        // Shows the localized "remove" text.
                        Text(t("remove", lang))
                    }
                }
