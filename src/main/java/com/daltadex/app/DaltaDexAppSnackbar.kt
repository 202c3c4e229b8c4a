/*
 * Places a Material 3 snackbar host that shows messages queued on the given state.
 */
package com.daltadex.app

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

@Composable
internal fun DaltaDexAppSnackbar(snackbar: SnackbarHostState) {
    SnackbarHost(snackbar)
}
