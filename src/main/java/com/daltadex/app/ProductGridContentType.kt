/*
 * Adapts a per-product content-type function to an index lookup over items.
 */
package com.daltadex.app

internal class ProductGridContentType(private val contentType: (Product) -> Any?, private val items: List<Product>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
