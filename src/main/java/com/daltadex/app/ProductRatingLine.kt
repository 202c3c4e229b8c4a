/*
 * Shows a product's rating in a list item by passing its average rating and review count to
 * RatingLine.
 */
package com.daltadex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProductRatingLine(
    private val product: Product
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        RatingLine(product.averageRating, product.reviewCount)
    }
}
