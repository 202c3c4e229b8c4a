/*
 * Adapts a per-product grid span function to the index-based form. It looks up the product in
 * items and passes the span scope as the receiver.
 */
package com.daltadex.app

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class ProductGridSpan(private val span: LazyGridItemSpanScope.(Product) -> GridItemSpan, private val items: List<Product>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
