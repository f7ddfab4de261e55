package com.jalranor.powtv_mobile.ui.screens.license

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.viewmodel.LicenseViewModel

/**
 * Écran de la licence refusée : l'appareil doit être activé (achat exigé, licence expirée) ou son
 * statut n'a pas pu être vérifié. Il montre l'identité de l'appareil, relance l'activation, ouvre
 * le site d'achat et accepte une nouvelle clé.
 *
 * On n'en sort ([onSuccess], retour au splash) que lorsque le serveur a rendu un verdict qui
 * laisse passer le splash : un verdict existe, sans activation requise, ni statut inconnu ou en
 * erreur. Sans verdict (clé refusée, appareil sans clé), l'écran reste.
 */
@Composable
fun ExpiredLicenseScreen(
    onSuccess: () -> Unit,
    model: LicenseViewModel = hiltViewModel(),
) {
    val deviceInfo by model.deviceInfo.collectAsState()
    val licenseStatus by model.licenseStatus.collectAsState()
    val licence by model.licence.collectAsState()
    val registrationError by model.registrationError.collectAsState()
    val macAddress by model.macAddress.collectAsState()
    val verificationEnCours by model.verificationEnCours.collectAsState()
    val uriHandler = LocalUriHandler.current

    // Même règle que SplashViewModel.decideDestination : un verdict, sans activation requise et
    // avec un statut connu, le splash laisse passer.
    LaunchedEffect(licence, licenseStatus) {
        if (licence?.activationRequise == false && licenseStatus != "unknown" && licenseStatus != "auth_error") {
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
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = stringResource(R.string.activation_required),
                color = LicenseAccent,
                fontSize = 26.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text = stringResource(
                    if (licenseStatus == "unknown" && licence == null) R.string.license_unverified_text
                    else R.string.license_expired_text
                ),
                color = LicenseTextSec,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
            )
            licence?.expireDate?.takeIf { it.isNotBlank() }?.let { date ->
                Spacer(Modifier.height(8.dp))
                Text(
                    text = stringResource(R.string.expiration_date) + " : " + date.take(10),
                    color = LicenseTextSec,
                    fontSize = 13.sp,
                )
            }
            Spacer(Modifier.height(24.dp))

            DeviceIdentityPanel(
                macAddress = deviceInfo?.macAddress ?: macAddress,
                deviceKey = deviceInfo?.deviceKey,
            )
            registrationErrorText(registrationError)?.let { message ->
                Spacer(Modifier.height(8.dp))
                Text(message, color = LicenseAccent, fontSize = 13.sp, textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(24.dp))

            RetryButton(verificationEnCours = verificationEnCours, onRetry = { model.retryActivation() })
            Spacer(Modifier.height(8.dp))
            // Le site d'achat vient du verdict (purchase_url), sinon le site par défaut.
            TextButton(onClick = { runCatching { uriHandler.openUri(licence?.urlSite ?: DEFAULT_PURCHASE_SITE) } }) {
                Text(stringResource(R.string.license_buy), color = LicenseText)
            }
            Spacer(Modifier.height(20.dp))

            DeviceKeyEntry(onSubmit = { key -> model.updateDeviceKey(key) })
        }
    }
}

/** Le site par défaut de [com.jalranor.powtv_mobile.data.model.LicenseCheckResponse.urlSite]. */
private const val DEFAULT_PURCHASE_SITE = "https://vendor.example"
