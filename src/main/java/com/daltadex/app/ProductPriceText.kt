/*
 * Shows a product's price as bold green 22sp text, using salePrice when it is non-null and
 * otherwise falling back to the regular price.
 */
package com.daltadex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class ProductPriceText(
    private val product: Product
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        Text(text = price(product.salePrice ?: product.price), color = Green, fontWeight = FontWeight.Bold, fontSize = 22.sp)
    }
}
