package com.daltadex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Cart list item showing the empty state message and its subtitle in the current language.
 */
private class CartEmptyItem(
                    private val state: AppState
                ) : Function3<LazyItemScope, Composer, Int, Unit> {
                    @Composable
                    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
                        EmptyState(t("cart_empty", state.language), t("cart_empty_sub", state.language))
                    }
                }
