package com.daltadex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Label for the checkout button, read from state.language each time it is composed.
 */
private class CartCheckoutLabel(
                private val state: AppState
            ) : Function3<RowScope, Composer, Int, Unit> {
                @Composable
                override fun invoke(
                    scope: RowScope,
                    composer: Composer,
                    changed: Int
                ) {
                    // Shows the localized "proceed_checkout" text.
                    Text(t("proceed_checkout", state.language))
                }
            }
