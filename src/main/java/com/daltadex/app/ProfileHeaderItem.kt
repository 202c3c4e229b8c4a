/*
 * Lazy-list header item that shows the "profile" title with the user's name, or a fixed fallback
 * name when user is null.
 */
package com.daltadex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProfileHeaderItem(private val state: AppState) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Header(t("profile", state.language), state.user?.name ?: "DaltaDex Customer")
    }
}
