package com.daltadex.app

/**
 * Key lookup for banner items that returns null for every item.
 */
internal object BannerItemNoKey : Function1<Any?, Nothing?> {
                override fun invoke(item: Any?): Nothing? = null
            }
