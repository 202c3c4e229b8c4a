/*
 * Shows stock status in gray. When stockManaged is true, it prints the translated "stock" label
 * followed by stockQty, such as "<label>: 3"; otherwise it shows only the translated "available"
 * label.
 */
package com.daltadex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class ProductStockText(
    private val product: Product,
    private val state: AppState
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        Text(text = if (product.stockManaged) "${t("stock", state.language)}: ${product.stockQty}" else t("available", state.language), color = Color.Gray)
    }
}
