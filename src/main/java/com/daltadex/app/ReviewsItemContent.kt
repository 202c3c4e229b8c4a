package com.daltadex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Renders one review row by index; index must be a valid index into items.
 */
internal class ReviewsItemContent(private val items: List<Review>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        ReviewRow(items[index])
    }
}
