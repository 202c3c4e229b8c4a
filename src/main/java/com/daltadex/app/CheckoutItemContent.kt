/*
 * Renders the checkout step inside a lazy list item as eight text fields, a payment note and two
 * buttons. The caller owns the form state, and every label is passed through state.tr. Each edit
 * replaces form.value with a new CheckoutForm, and that replacement is what triggers
 * recomposition. Submitting hands the form as it stands at the tap to vm.placeOrder, and Back just
 * calls the caller's callback.
 */
package com.daltadex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Delivery form of the checkout list: each field writes a copy of the form back into the state.
@Composable
fun LazyItemScope.CheckoutItemContent(
    form: MutableState<CheckoutForm>,
    vm: MainViewModel,
    back: () -> Unit,
    state: AppState
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Each field reads its value from form.value and writes back a copy that changes one
        // property. Assigning the new object to form.value is what lets the field show the typed
        // text.
        OutlinedTextField(
            value = form.value.name,
            onValueChange = { form.value = form.value.copy(name = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(state.tr("Name")) }
        )
        OutlinedTextField(
            value = form.value.phone,
            onValueChange = { form.value = form.value.copy(phone = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(state.tr("Phone")) }
        )
        OutlinedTextField(
            value = form.value.division,
            onValueChange = { form.value = form.value.copy(division = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(state.tr("Division")) }
        )
        OutlinedTextField(
            value = form.value.district,
            onValueChange = { form.value = form.value.copy(district = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(state.tr("District")) }
        )
        OutlinedTextField(
            value = form.value.upazila,
            onValueChange = { form.value = form.value.copy(upazila = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(state.tr("Upazila")) }
        )
        OutlinedTextField(
            value = form.value.area,
            onValueChange = { form.value = form.value.copy(area = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(state.tr("Area")) }
        )
        // minLines = 2 makes the address box start at least two lines tall.
        OutlinedTextField(
            value = form.value.address,
            onValueChange = { form.value = form.value.copy(address = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(state.tr("Address")) },
            minLines = 2
        )
        // The coupon is kept as raw text with the rest of the form, and nothing here checks it.
        OutlinedTextField(
            value = form.value.coupon,
            onValueChange = { form.value = form.value.copy(coupon = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(state.tr("Coupon")) }
        )
        // The card is static text, so no payment choice is written into form.
        Card(
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = LightGreen)
        ) {
            Text(state.tr("Cash on delivery"), Modifier.padding(16.dp))
        }
        // The lambda reads form.value when tapped, so the latest edits are sent. The button is
        // never disabled, so each tap calls placeOrder again.
        Button(
            onClick = { vm.placeOrder(form.value) },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Green)
        ) {
            Text(state.tr("Place order"))
        }
        // Nothing here resets form, so entered values survive for as long as the caller keeps the
        // state.
        TextButton(
            onClick = back,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(state.tr("Back"))
        }
    }
}
