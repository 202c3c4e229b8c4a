/*
 * Wraps the bottom navigation row in a raised white surface that appears only when the current
 * screen is not Login, Register or Checkout; the view model and shared state pass straight through
 * to the row.
 */
package com.daltadex.app

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun DaltaDexAppSurface(
    vm: MainViewModel,
    screen: MutableState<Screen>,
    state: State<AppState>
) {
    // The bottom navigation bar is hidden on the login, registration and checkout screens.
    if (screen.value != Screen.Login && screen.value != Screen.Register && screen.value != Screen.Checkout) Surface(
        shadowElevation = 10.dp,
        color = Color.White
    ) { DaltaDexAppMainContent(vm, screen, state) }
}
