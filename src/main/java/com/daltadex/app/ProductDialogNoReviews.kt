/*
 * Lazy-list item that shows a gray 13sp line, with the text looked up by t for the "no_reviews"
 * key and the state's current language.
 */
package com.daltadex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal class ProductDialogNoReviews(private val state: AppState) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(t("no_reviews", state.language), color = Color.Gray, fontSize = 13.sp)
    }
}
