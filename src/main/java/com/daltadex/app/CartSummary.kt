/*
 * Groups cart items with a total and count, all defaulting to an empty cart.
 */
package com.daltadex.app

/**
 * Total and count are stored values; nothing here computes them from items.
 */
data class CartSummary(
    val items: List<CartItem> = emptyList(),
    val total: Double = 0.0,
    val count: Int = 0
)
