package com.daltadex.app

/**
 * Maps a list index to the caller's key for that review; index must be within items' bounds.
 */
internal class ReviewsKey(private val key: (Review) -> Any, private val items: List<Review>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
