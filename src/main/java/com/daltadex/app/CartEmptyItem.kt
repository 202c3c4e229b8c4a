/*
 * Lazy-list item content that calls EmptyState with the cart_empty and cart_empty_sub texts, in
 * that order. Both texts are looked up with state.language on each invoke.
 */
package com.daltadex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class CartEmptyItem(
                    private val state: AppState
                ) : @Composable (LazyItemScope) -> Unit {
                    @Composable
                    override fun invoke(scope: LazyItemScope) {
                        EmptyState(t("cart_empty", state.language), t("cart_empty_sub", state.language))
                    }
                }
