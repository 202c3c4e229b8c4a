/*
 * Lazy-list item that shows the "reviews" heading from t in bold 18sp, using the state's language
 * at the time it composes.
 */
package com.daltadex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class ProductDialogReviewsTitle(private val state: AppState) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(t("reviews", state.language), fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}
