/*
 * Row-scoped content showing the remove text in the language fixed at construction, so showing
 * another language needs a new instance.
 */
package com.daltadex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CartRowRemoveLabel(
                    private val lang: String
                ) : @Composable (RowScope) -> Unit {
                    @Composable
                    override fun invoke(
                        scope: RowScope
                    ) {
                        Text(t("remove", lang))
                    }
                }
