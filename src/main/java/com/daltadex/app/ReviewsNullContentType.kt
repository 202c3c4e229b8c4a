package com.daltadex.app

// Default content type: every item yields null.
internal object ReviewsNullContentType : (Any?) -> Nothing? {
    /**
     * Returning null gives every review the same content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
