package com.daltadex.app

/**
 * Default content type for banner items: every item yields null.
 */
internal object BannerItemNullContentType : Function1<Any?, Nothing?> {
                override fun invoke(item: Any?): Nothing? = null
            }
