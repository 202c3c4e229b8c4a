package com.daltadex.app

// ── Cart DTOs ─────────────────────────────────────────────────────────────────
data class CartItem(
    val id: Int,
    val productId: Int,
    val nameEn: String,
    val nameBn: String,
    val unit: String,
    val unitBn: String,
    val thumbnail: String?,
    val quantity: Int,
    val priceAtAdd: Double,
    val salePrice: Double?,
    val stockQty: Int
)
