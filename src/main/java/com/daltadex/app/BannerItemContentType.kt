/*
 * Turns a per-banner content-type function into an index-based one by looking up the item at that
 * position.
 */
package com.daltadex.app

internal class BannerItemContentType(
                private val contentType: (Banner) -> Any?,
                private val items: List<Banner>
            ) : Function1<Int, Any?> {
                override fun invoke(index: Int): Any? = contentType(items[index])
            }
