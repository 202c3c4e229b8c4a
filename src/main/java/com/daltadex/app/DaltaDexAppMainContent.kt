/*
 * Draws the bottom navigation row: one button per main screen, spaced evenly, with labels
 * translated through t() for the current language. Every button gets the current screen and a
 * callback that writes its own Screen into the shared MutableState, which the caller also reads to
 * choose what to show. Cart and Orders also ask the view model to reload their data when tapped.
 */
package com.daltadex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Reading screen.value and state.value here means any change to either recomposes the row with the
 * new selection and counts.
 */
@Composable
internal fun DaltaDexAppMainContent(
    vm: MainViewModel,
    screen: MutableState<Screen>,
    state: State<AppState>
) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.Top
    ) {
        NavButton(
            Screen.Home,
            screen.value,
            t("home", state.value.language),
            Icons.Default.Home,
            0,
            { screen.value = it })
        NavButton(
            Screen.Categories,
            screen.value,
            t("categories", state.value.language),
            Icons.Default.Category,
            0,
            { screen.value = it })
        // The cart's count is passed where Home and Categories pass 0; the callback switches
        // screen first, then calls loadCart.
        NavButton(
            Screen.Cart,
            screen.value,
            t("cart", state.value.language),
            Icons.Default.ShoppingCart,
            state.value.cart.count,
            { screen.value = it; vm.loadCart() })
        // Each tap on Orders calls loadOrders, so the order list is fetched again on every visit.
        NavButton(
            Screen.Orders,
            screen.value,
            t("orders", state.value.language),
            Icons.Default.ReceiptLong,
            0,
            { screen.value = it; vm.loadOrders() })
        // Profile passes unreadCount in the same position, so its figure follows AppState as it
        // changes.
        NavButton(
            Screen.Profile,
            screen.value,
            t("profile", state.value.language),
            Icons.Default.Person,
            state.value.unreadCount,
            { screen.value = it })
    }
}
