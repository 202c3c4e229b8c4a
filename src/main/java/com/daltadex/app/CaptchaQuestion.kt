package com.daltadex.app

// ── Captcha DTOs ──────────────────────────────────────────────────────────────
data class CaptchaQuestion(
    val question: String,   // human-readable question text
    val type: String = "internal"
)
