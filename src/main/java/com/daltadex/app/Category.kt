package com.daltadex.app

// ── Public API DTOs ───────────────────────────────────────────────────────────
data class Category(
    val id: Int,
    val nameEn: String,
    val nameBn: String,
    val slug: String,
    val image: String?,
    val icon: String?
)
