package com.daltadex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * First cart list item: a header holding the cart title and review subtitle.
 */
private class CartHeaderItem(
                private val state: AppState
            ) : Function3<LazyItemScope, Composer, Int, Unit> {
                @Composable
                override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
                    // Both texts use state.language, so they track the language stored in state.
                    Header(t("cart", state.language), t("review_basket", state.language))
                }
            }
