/*
 * Provides the building blocks shared by the license screens: their colour palette, the device
 * identity panel, the key entry, the retry button and the mapping from error codes to text. Only
 * DeviceKeyEntry holds state of its own, which is the text being typed. Every component reports
 * user actions through callbacks, which the screens forward to the license view model.
 */
package com.jalranor.powtv_mobile.ui.screens.license

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalranor.powtv_mobile.R

/**
 * These colours are internal so that both license screens can share them, while the panel and
 * border colours stay private to this file.
 */
internal val LicenseBg = Color(0xFF050507)
internal val LicenseAccent = Color(0xFFE50914)
internal val LicenseText = Color(0xFFFFFFFF)
internal val LicenseTextSec = Color(0xFFB0B0B8)
private val LicensePanel = Color(0x14FFFFFF)
private val LicenseBorder = Color(0x26FFFFFF)

/** Le nombre minimal de caractères d'une clé, le même que l'écran TV. */
internal const val LONGUEUR_MIN_CLE = 6

/** Identité de l'appareil à donner au vendeur : son adresse MAC et sa clé. */
@Composable
internal fun DeviceIdentityPanel(macAddress: String, deviceKey: String?) {
    val shape = RoundedCornerShape(16.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(LicensePanel, shape)
            .border(1.dp, LicenseBorder, shape)
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // A blank MAC address or a null or blank key is shown as a fixed placeholder, so neither
        // row is ever empty.
        IdentityRow(stringResource(R.string.device_id), macAddress.ifBlank { "\u2014" })
        IdentityRow(stringResource(R.string.device_key), deviceKey?.takeIf { it.isNotBlank() } ?: "\u2014")
    }
}

@Composable
private fun IdentityRow(label: String, value: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The fixed 110dp label width lines up the values of both rows in one column.
        Text(label, color = LicenseTextSec, fontSize = 13.sp, modifier = Modifier.width(110.dp))
        Text(value, color = LicenseText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.8.sp)
    }
}

/**
 * Saisie d'une nouvelle clé : le champ (mis en majuscules) et le bouton Valider. La clé n'est
 * transmise qu'à partir de [LONGUEUR_MIN_CLE] caractères, par le bouton comme par le clavier.
 */
@Composable
internal fun DeviceKeyEntry(onSubmit: (String) -> Unit) {
    // The typed key lives only in this composable and is not cleared after a submit.
    var key by remember { mutableStateOf("") }
    // The button and the keyboard's Done action share this guard. For example, "ABC12" (5
    // characters) is ignored, while "ABC123" (6 characters) is passed to onSubmit.
    val submit = { if (key.length >= LONGUEUR_MIN_CLE) onSubmit(key) }
    Text(
        text = stringResource(R.string.enter_new_key),
        color = LicenseTextSec,
        fontSize = 14.sp,
        textAlign = TextAlign.Center,
    )
    Spacer(Modifier.height(10.dp))
    OutlinedTextField(
        value = key,
        onValueChange = { key = it.uppercase() },
        singleLine = true,
        label = { Text(stringResource(R.string.device_key)) },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { submit() }),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = LicenseText,
            unfocusedTextColor = LicenseText,
            focusedBorderColor = LicenseAccent,
            unfocusedBorderColor = LicenseBorder,
            focusedLabelColor = LicenseAccent,
            unfocusedLabelColor = LicenseTextSec,
            cursorColor = LicenseAccent,
        ),
        modifier = Modifier.fillMaxWidth(),
    )
    Spacer(Modifier.height(10.dp))
    OutlinedButton(
        onClick = submit,
        enabled = key.length >= LONGUEUR_MIN_CLE,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(stringResource(R.string.validate), color = LicenseText)
    }
}

/** Bouton de nouvelle vérification ; pendant une relance, il montre la vérification en cours. */
@Composable
internal fun RetryButton(verificationEnCours: Boolean, onRetry: () -> Unit) {
    // The button is disabled during a verification, which blocks repeated retry calls until the
    // model clears verificationEnCours.
    Button(
        onClick = onRetry,
        enabled = !verificationEnCours,
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = LicenseAccent, contentColor = LicenseText),
    ) {
        // While checking, the label is replaced by an 18dp spinner and the checking text, so the
        // button keeps its 52dp height.
        if (verificationEnCours) {
            CircularProgressIndicator(color = LicenseText, strokeWidth = 2.dp, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(10.dp))
            Text(stringResource(R.string.license_checking))
        } else {
            Text(stringResource(R.string.retry), fontWeight = FontWeight.Bold)
        }
    }
}

/** Motif d'échec de l'enregistrement de l'appareil, en texte ; null s'il n'y en a pas. */
@Composable
internal fun registrationErrorText(code: String?): String? = when (code) {
    // A null code gives no message; the network code gets the network text, and any other non-null
    // code, unknown ones included, falls to the server text.
    null -> null
    com.jalranor.powtv_mobile.data.device.DeviceRepository.ERR_NETWORK -> stringResource(R.string.device_key_error_network)
    else -> stringResource(R.string.device_key_error_server)
}
