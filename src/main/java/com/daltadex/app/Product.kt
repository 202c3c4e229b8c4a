package com.daltadex.app

// ─── Data classes ─────────────────────────────────────────────────────────────
data class Product(
    val id: Int,
    val slug: String,
    val nameEn: String,
    val nameBn: String,
    val unit: String,        // English unit label
    val unitBn: String,      // Bengali unit label
    val price: Double,
    val salePrice: Double?,
    val thumbnail: String?,
    val stockQty: Int,
    val stockManaged: Boolean,
    val descriptionEn: String? = null,
    val descriptionBn: String? = null,
    val averageRating: Double = 0.0,
    val reviewCount: Int = 0,
    val reviews: List<Review> = emptyList()
)
