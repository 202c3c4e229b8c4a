/*
 * Holds one user's product review, carried in Product.reviews as plain data.
 */
package com.daltadex.app

data class Review(
    val id: Int,
    val rating: Int,
    val title: String?,
    val comment: String?,
    val userName: String,
    val createdAt: String
)
