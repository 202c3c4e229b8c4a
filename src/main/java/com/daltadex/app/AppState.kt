/*
 * Immutable snapshot of session, catalogue, cart, orders and notifications; defaults give no token
 * or user, language "en" and empty lists.
 */
package com.daltadex.app

/**
 * Change it via copy(); unreadCount is stored here, not computed from notifications.
 */
data class AppState(
    val busy: Boolean = false,
    val message: String? = null,
    val token: String? = null,
    val user: User? = null,
    val language: String = "en",
    val products: List<Product> = emptyList(),
    val categories: List<Category> = emptyList(),
    val banners: List<Banner> = emptyList(),
    val cart: CartSummary = CartSummary(),
    val orders: List<Order> = emptyList(),
    val selectedProduct: Product? = null,
    val selectedOrder: Order? = null,
    val placedOrderNumber: String? = null,
    val error: String? = null,
    val notifications: List<Notification> = emptyList(),
    val unreadCount: Int = 0,
    val captcha: CaptchaQuestion? = null
)
