/*
 * Provides row-scoped content that shows the text for the proceed_checkout key. The language comes
 * from state.language, which is read on each invoke and not captured at construction.
 */
package com.daltadex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CartCheckoutLabel(
                private val state: AppState
            ) : @Composable (RowScope) -> Unit {
                @Composable
                override fun invoke(
                    scope: RowScope
                ) {
                    Text(t("proceed_checkout", state.language))
                }
            }
