/*
 * Banner record; image and linkUrl may be null, and no field has a default.
 */
package com.daltadex.app

data class Banner(
    val id: Int,
    val titleEn: String,
    val titleBn: String,
    val image: String?,
    val linkUrl: String?
)
