package com.daltadex.app

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

/**
 * Renders one product card by index with the captured language and view model; index must be within
 * items' bounds.
 */
internal class ProductGridItemContent(private val items: List<Product>, private val lang: String, private val vm: MainViewModel) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        ProductCard(items[index], lang, vm)
    }
}
