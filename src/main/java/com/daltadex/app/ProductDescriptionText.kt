/*
 * Shows a product's description as list-item text, passing both description fields (nulls turned
 * into "") and state.language to name, and capping the result at four lines with an ellipsis.
 */
package com.daltadex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

internal class ProductDescriptionText(
    private val product: Product,
    private val state: AppState
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        Text(text = name(product.descriptionEn ?: "", product.descriptionBn ?: "", state.language), maxLines = 4, overflow = TextOverflow.Ellipsis)
    }
}
