/*
 * Shows the licence-blocked screen on a TV and keeps it up until the server reports that
 * activation is no longer needed. The screen collects the device info, MAC address, licence,
 * status text and verification flag from LicenseViewModel, and each emission recomposes the
 * screen. The left column shows the identifiers and the status, plus a button that asks the view
 * model to check again. The right column shows the licence's site URL as a QR code and as text. A
 * keyed effect watches the licence and status and calls onLoginClick as soon as they amount to a
 * usable verdict.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.license

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.tv.ui.components.QrCodeImage
import com.jalranor.powtv_mobile.ui.viewmodel.LicenseViewModel

/**
 * Licence expirée ou achat requis : l'identifiant de l'appareil, le site où gérer son statut (en
 * QR code) et une revérification. L'écran ne se quitte, par [onLoginClick], que sur un verdict du
 * serveur qui ne demande plus d'activation (la règle de l'écran du téléphone) : sans verdict (clé
 * refusée, appareil sans clé), il reste.
 */
@Composable
fun TvExpiredLicenseScreen(
    onLoginClick: () -> Unit,
    model: LicenseViewModel = hiltViewModel()
) {
    val deviceInfo by model.deviceInfo.collectAsState()
    val macAddress by model.macAddress.collectAsState()
    val licence by model.licence.collectAsState()
    val licenseStatus by model.licenseStatus.collectAsState()
    val verificationEnCours by model.verificationEnCours.collectAsState()
    // Remembered so the same requester instance is attached to the check button below and targeted
    // by the start-up focus request.
    val checkFocus = remember { FocusRequester() }

    // Runs once on entry so the D-pad starts on the only action. requestFocus throws if the
    // requester is not yet attached, and runCatching lets the screen show without focus instead of
    // crashing.
    LaunchedEffect(Unit) { runCatching { checkFocus.requestFocus() } }

    // Licence redevenue valide (un verdict, statut connu, plus d'activation requise) : retour au splash.
    LaunchedEffect(licence, licenseStatus) {
        // Example: if activationRequise is false and the status is "active", the screen navigates
        // away. With a null licence, `null == false` is false and the screen stays. The screen
        // also stays on "unknown" or "auth_error". The effect re-runs whenever either key changes.
        if (licence?.activationRequise == false && licenseStatus != "unknown" && licenseStatus != "auth_error") {
            onLoginClick()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier.padding(48.dp),
            horizontalArrangement = Arrangement.spacedBy(56.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.width(560.dp)) {
                Text(
                    text = stringResource(R.string.activation_required),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.displaySmall,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.device_not_activated),
                    color = Color.White,
                    style = MaterialTheme.typography.titleLarge
                )
                Spacer(Modifier.height(24.dp))
                // L'identifiant enregistré, sinon celui lu sur l'appareil, sinon un tiret.
                val id = deviceInfo?.macAddress ?: macAddress.ifBlank { "\u2014" }
                Text(
                    text = stringResource(R.string.device_id) + " : $id",
                    color = Color.White,
                    style = MaterialTheme.typography.headlineSmall
                )
                // The key line is composed only when the server returned a key.
                deviceInfo?.deviceKey?.let { key ->
                    Text(
                        text = stringResource(R.string.device_key) + " : $key",
                        color = Color.White,
                        style = MaterialTheme.typography.headlineSmall
                    )
                }
                Spacer(Modifier.height(8.dp))
                Text(
                    text = stringResource(R.string.license_status) + " : $licenseStatus",
                    color = Color.LightGray,
                    style = MaterialTheme.typography.bodyLarge
                )
                // The expiry line appears only when the licence carries a date.
                licence?.expireDate?.let { date ->
                    Text(
                        text = stringResource(R.string.expiration) + " : $date",
                        color = Color.LightGray,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
                Spacer(Modifier.height(32.dp))
                // Each press calls retryActivation. The result comes back through the collected
                // flows, which may trigger the effect above.
                Button(
                    onClick = { model.retryActivation() },
                    modifier = Modifier.focusRequester(checkFocus)
                ) {
                    // The label switches to the "checking" text for as long as verificationEnCours
                    // is true.
                    Text(stringResource(if (verificationEnCours) R.string.license_checking else R.string.check_status))
                }
            }
            // Le site d'achat, à ouvrir depuis un téléphone.
            val site = licence?.urlSite
            // The whole QR column is left out when the licence has no site URL. When there is one,
            // the same string is both encoded and printed under the code.
            if (site != null) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(
                        modifier = Modifier
                            .size(240.dp)
                            .background(Color.White, RoundedCornerShape(12.dp))
                            .padding(12.dp)
                    ) {
                        QrCodeImage(content = site, modifier = Modifier.fillMaxSize())
                    }
                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = stringResource(R.string.manage_status_web),
                        color = Color.LightGray,
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center
                    )
                    Text(text = site, color = Color.White, fontSize = 14.sp)
                }
            }
        }
    }
}
