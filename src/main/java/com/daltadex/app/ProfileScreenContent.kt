/*
 * Renders an editable profile form as one lazy-list item: a tappable summary card, account fields,
 * default delivery address fields, language chips, and save and logout buttons. Every text field
 * shows and updates one caller-owned MutableState, so edits are held outside this class. Headings
 * and labels are taken from state.language, through t() or through the label composables. Field
 * edits change only local state until the save button packs all current values into a single
 * vm.updateProfile call. The language chips and the logout button call the view model directly.
 */
package com.daltadex.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The caller supplies and owns each MutableState. This class reads .value to display it and writes
 * it on every keystroke, so the caller must keep the same state objects across recompositions for
 * typed text to persist. The notifications callback runs when the summary card is tapped.
 */
class ProfileScreenContent(
    private val notifications: () -> Unit,
    private val name: MutableState<String>,
    private val email: MutableState<String>,
    private val phone: MutableState<String>,
    private val state: AppState,
    private val deliveryName: MutableState<String>,
    private val deliveryPhone: MutableState<String>,
    private val division: MutableState<String>,
    private val district: MutableState<String>,
    private val upazila: MutableState<String>,
    private val area: MutableState<String>,
    private val addressLine: MutableState<String>,
    private val postalCode: MutableState<String>,
    private val vm: MainViewModel,
    private val password: MutableState<String>
) {
    /**
     * This is an extension on LazyItemScope so it can be called inside a LazyColumn item block.
     * The body uses none of the receiver's members.
     */
    @Composable fun LazyItemScope.invoke() {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The whole card is clickable and forwards to notifications. Its contents come
                    // from ProfileCardContent, driven by the same AppState.
                    Card(modifier = Modifier.fillMaxWidth().clickable { notifications() }, shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = LightGreen)) {
                        ProfileCardContent(state)
                    }
                    // Fields keep text exactly as typed, with no trimming or validation here.
                    // Name, email and phone therefore reach updateProfile unchanged.
                    OutlinedTextField(name.value, { name.value = it }, label = { NameLabel(state) }, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(email.value, { email.value = it }, label = { EmailLabel(state) }, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(phone.value, { phone.value = it }, label = { PhoneLabel(state) }, modifier = Modifier.fillMaxWidth())
                    // The field masks the typed text, as the login and register fields do.
                    OutlinedTextField(password.value, { password.value = it }, label = { PasswordLabel(state) }, visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
                    // The section heading and hint are looked up with state.language, so they
                    // switch language whenever AppState's language changes.
                    Text(t("default_delivery_address", state.language), fontWeight = FontWeight.Bold, fontSize = 18.sp)
                    Text(t("checkout_prefill", state.language), color = Color.Gray, fontSize = 12.sp)
                    // These eight delivery fields feed the Address constructor at save time, in
                    // this same order, from deliveryName through postalCode.
                    OutlinedTextField(deliveryName.value, { deliveryName.value = it }, label = { DeliveryNameLabel(state) }, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(deliveryPhone.value, { deliveryPhone.value = it }, label = { DeliveryPhoneLabel(state) }, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(division.value, { division.value = it }, label = { DivisionLabel(state) }, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(district.value, { district.value = it }, label = { DistrictLabel(state) }, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(upazila.value, { upazila.value = it }, label = { UpazilaLabel(state) }, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(area.value, { area.value = it }, label = { AreaLabel(state) }, modifier = Modifier.fillMaxWidth())
                    // minLines = 2 keeps the street address box at least two lines tall even when
                    // empty.
                    OutlinedTextField(addressLine.value, { addressLine.value = it }, label = { AddressLineLabel(state) }, minLines = 2, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(postalCode.value, { postalCode.value = it }, label = { PostalCodeLabel(state) }, modifier = Modifier.fillMaxWidth())
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // Selection comes from state.language, not local state, so a chip's
                        // highlight changes only after vm.setLanguage updates AppState. For
                        // example, "bn" highlights only the second chip; any value other than "en"
                        // or "bn" leaves both chips unselected.
                        FilterChip(state.language == "en", { vm.setLanguage("en") }, label = { EnglishChipLabel() })
                        FilterChip(state.language == "bn", { vm.setLanguage("bn") }, label = { BanglaChipLabel() })
                    }
                    // A blank password field keeps the current password
                    Button(onClick = { vm.updateProfile(name.value, email.value, phone.value, password.value.takeIf { !it.isBlank() }, Address(deliveryName.value, deliveryPhone.value, division.value, district.value, upazila.value, area.value, addressLine.value, postalCode.value)) }, colors = ButtonDefaults.buttonColors(containerColor = Green), modifier = Modifier.fillMaxWidth()) { ProfileButtonContent(state) }
                    // Logout goes straight to the view model and does not save any unsaved edits
                    // in the fields above.
                    OutlinedButton(onClick = { vm.logout() }, modifier = Modifier.fillMaxWidth()) { ProfileOutlinedButtonContent(state) }
                }
    }
}
