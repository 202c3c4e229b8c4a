/*
 * A status entry with two optional notes and a text timestamp.
 */
package com.daltadex.app

data class TrackingEvent(
    val status: String,
    val noteEn: String?,
    val noteBn: String?,
    val createdAt: String,
)
