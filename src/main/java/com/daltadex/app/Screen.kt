package com.daltadex.app

// ─── Screen type ─────────────────────────────────────────────────────────────
private enum class Screen { Home, Categories, Cart, Orders, Profile, Login, Register, Checkout, Notifications }
