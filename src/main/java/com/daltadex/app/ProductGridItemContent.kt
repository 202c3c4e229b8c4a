package com.daltadex.app

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

/**
 * Renders one product card by index with the captured language and view model; p2 must be within
 * items' bounds.
 */
internal class ProductGridItemContent(private val items: List<Product>, private val lang: String, private val vm: MainViewModel) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyGridItemScope, p2: Int) {
        ProductCard(items[p2], lang, vm)
    }
}
