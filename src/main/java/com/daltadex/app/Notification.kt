/*
 * Holds one notification, with required En title and message and nullable Bn variants.
 */
package com.daltadex.app

data class Notification(
    val id: Int,
    val type: String,
    val titleEn: String,
    val titleBn: String?,
    val messageEn: String,
    val messageBn: String?,
    val isRead: Boolean,
    val createdAt: String,
    val data: String?
)
