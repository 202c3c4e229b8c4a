package com.daltadex.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// ─── ProfileScreenContent's card, buttons and field labels ───────────────────
@Composable
fun ProfileCardContent(state: AppState) {
    Column(Modifier.padding(16.dp)) {
        Text(state.user?.name.orEmpty(), fontWeight = FontWeight.Bold)
        Text(state.user?.email.orEmpty(), color = Color.Gray)
        Text("${t("notifications", state.language)} (${state.unreadCount} ${t("unread", state.language)})", color = Green)
    }
}

@Composable fun ProfileButtonContent(state: AppState) = Text(t("save", state.language))
@Composable fun ProfileOutlinedButtonContent(state: AppState) = Text(t("logout", state.language))
@Composable fun NameLabel(state: AppState) = Text(state.tr("Name"))
@Composable fun EmailLabel(state: AppState) = Text(t("email", state.language))
@Composable fun PhoneLabel(state: AppState) = Text(state.tr("Phone"))
@Composable fun PasswordLabel(state: AppState) = Text(t("password", state.language))
@Composable fun DeliveryNameLabel(state: AppState) = Text(t("recipient_name", state.language))
@Composable fun DeliveryPhoneLabel(state: AppState) = Text(t("recipient_phone", state.language))
@Composable fun DivisionLabel(state: AppState) = Text(state.tr("Division"))
@Composable fun DistrictLabel(state: AppState) = Text(state.tr("District"))
@Composable fun UpazilaLabel(state: AppState) = Text(state.tr("Upazila"))
@Composable fun AreaLabel(state: AppState) = Text(state.tr("Area"))
@Composable fun AddressLineLabel(state: AppState) = Text(state.tr("Address"))
@Composable fun PostalCodeLabel(state: AppState) = Text(t("postal_code", state.language))
@Composable fun EnglishChipLabel() = Text(t("english", "en"))
@Composable fun BanglaChipLabel() = Text(t("bangla", "bn"))
