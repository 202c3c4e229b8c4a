package com.daltadex.app

// Default content type: every item yields null.
internal object ProductGridNullContentType : (Any?) -> Nothing? {
    /**
     * Returning null gives every product the same content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
