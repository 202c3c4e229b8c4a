/*
 * Adapts a per-review content-type function to an index lookup over items.
 */
package com.daltadex.app

internal class ReviewsContentType(private val contentType: (Review) -> Any?, private val items: List<Review>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
