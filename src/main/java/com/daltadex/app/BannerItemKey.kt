/*
 * Turns a per-banner key function into an index-based one, looking up each index in items.
 */
package com.daltadex.app

internal class BannerItemKey(
                private val key: (Banner) -> Any,
                private val items: List<Banner>
            ) : Function1<Int, Any> {
                override fun invoke(index: Int): Any = key(items[index])
            }
