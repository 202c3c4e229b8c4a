package com.daltadex.app

// ─── Screen type ─────────────────────────────────────────────────────────────
internal enum class Screen { Home, Categories, Cart, Orders, Profile, Login, Register, Checkout, Notifications }
