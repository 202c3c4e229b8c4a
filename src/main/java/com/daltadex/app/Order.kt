/*
 * Holds one order's amounts and delivery contact; delivery fields default to null, while items and
 * tracking default to empty lists.
 */
package com.daltadex.app

data class Order(
    val id: Int,
    val orderNumber: String,
    val status: String,
    val total: Double,
    val deliveryFee: Double,
    val discount: Double,
    val createdAt: String,
    val deliveryName: String? = null,
    val deliveryPhone: String? = null,
    val deliveryAddress: String? = null,
    val items: List<OrderItem> = emptyList(),
    val tracking: List<TrackingEvent> = emptyList()
)
