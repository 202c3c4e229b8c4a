package com.daltadex.app

// ── Checkout DTOs ─────────────────────────────────────────────────────────────
data class CheckoutForm(
    val name: String = "",
    val phone: String = "",
    val division: String = "Dhaka",
    val district: String = "",
    val upazila: String = "",
    val area: String = "",
    val address: String = "",
    val note: String = "",
    val coupon: String = ""
)
