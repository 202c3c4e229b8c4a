package com.daltadex.app

/**
 * Maps a grid index to the caller's key for that product; index must be within items' bounds.
 */
internal class ProductGridKey(private val key: (Product) -> Any, private val items: List<Product>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
