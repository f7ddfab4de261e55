/*
 * Collects the license view model's flows as Compose state and renders the device identity, any
 * registration error, the key entry and a retry button. User actions go back to the model through
 * updateDeviceKey and retryActivation. When the model then changes licenseStatus, the keyed effect
 * reacts and leaves the screen. The status strings "auth_error" and "unknown" are the only values
 * that keep the user here.
 */
package com.jalranor.powtv_mobile.ui.screens.license

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.viewmodel.LicenseViewModel

/**
 * Le serveur a refusé la clé de l'appareil (`auth_error`) : l'écran montre l'identité de
 * l'appareil et demande une nouvelle clé, ou relance l'activation. Dès que le statut n'est plus
 * `auth_error` ni `unknown`, on retourne au splash ([onSuccess]), qui décide de la suite.
 */
@Composable
fun AuthErrorScreen(
    onSuccess: () -> Unit,
    model: LicenseViewModel = hiltViewModel(),
) {
    val deviceInfo by model.deviceInfo.collectAsState()
    val licenseStatus by model.licenseStatus.collectAsState()
    val registrationError by model.registrationError.collectAsState()
    val macAddress by model.macAddress.collectAsState()
    val verificationEnCours by model.verificationEnCours.collectAsState()

    // Keyed on licenseStatus, the effect runs on first composition and again on each new status.
    // If the status is already something other than "auth_error" or "unknown" on entry, onSuccess
    // fires at once.
    LaunchedEffect(licenseStatus) {
        if (licenseStatus != "auth_error" && licenseStatus != "unknown") {
            onSuccess()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LicenseBg)
            .windowInsetsPadding(WindowInsets.systemBars),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.security_key_changed),
                color = LicenseAccent,
                fontSize = 24.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(24.dp))
            // The MAC address from deviceInfo takes priority; the separate macAddress flow is used
            // only while deviceInfo is null. A null key is passed through, and the panel shows a
            // placeholder for it.
            DeviceIdentityPanel(
                macAddress = deviceInfo?.macAddress ?: macAddress,
                deviceKey = deviceInfo?.deviceKey,
            )
            // The spacer and message appear only when the error code maps to text; a null code
            // adds nothing to the layout.
            registrationErrorText(registrationError)?.let { message ->
                Spacer(Modifier.height(8.dp))
                Text(message, color = LicenseAccent, fontSize = 13.sp, textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(24.dp))
            // The submitted key goes straight to the model, and only a later status change moves
            // the user off this screen.
            DeviceKeyEntry(onSubmit = { key -> model.updateDeviceKey(key) })
            Spacer(Modifier.height(20.dp))
            // The button is disabled while a verification is running, so a second tap cannot start
            // another one.
            RetryButton(verificationEnCours = verificationEnCours, onRetry = { model.retryActivation() })
        }
    }
}
