/*
 * Lazy-list item content that calls Header with the cart and review_basket texts, in that order,
 * each looked up with state.language.
 */
package com.daltadex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class CartHeaderItem(
                private val state: AppState
            ) : @Composable (LazyItemScope) -> Unit {
                @Composable
                override fun invoke(scope: LazyItemScope) {
                    Header(t("cart", state.language), t("review_basket", state.language))
                }
            }
