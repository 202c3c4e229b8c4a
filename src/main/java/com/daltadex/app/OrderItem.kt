/*
 * Holds one ordered line item: names, quantity, prices and an optional thumbnail.
 */
package com.daltadex.app

data class OrderItem(
    val nameEn: String,
    val nameBn: String,
    val quantity: Int,
    val unitPrice: Double,
    val subtotal: Double,
    val thumbnail: String?
)
