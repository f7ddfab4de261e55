/*
 * Builds the licence status row from the latest licence check and the device info. Who owns the
 * licence picks the subtitle: account or device lifetime texts, or, with no owner, a trial
 * countdown or the device's own status. A missing response is treated as having no owner, and only
 * owned licences get accent styling.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.data.model.DeviceInfo
import com.jalranor.powtv_mobile.data.model.LicenseCheckResponse
import com.jalranor.powtv_mobile.data.model.ProprietaireLicence
import com.jalranor.powtv_mobile.core.R as CoreR
import com.jalranor.powtv_mobile.tv.R
import java.util.Locale

@Composable
fun LazyItemScope.LicenseStatusItem(
    licence: State<LicenseCheckResponse?>,
    deviceInfo: State<DeviceInfo?>,
) {
    // Reading the State values during composition makes this item recompose when a new licence
    // check or device info arrives.
    val lc = licence.value
    // A null response and a null owner both fall back to AUCUNE, which sends control to the trial
    // and status branch.
    val owner = lc?.proprietaireLicence ?: ProprietaireLicence.AUCUNE
    val statusValue = when (owner) {
        // Account-owned licences add the warning only when the response flags loss on unlinking; a
        // null flag counts as false.
        ProprietaireLicence.COMPTE ->
            "${stringResource(R.string.license_lifetime_account)} · ${stringResource(R.string.license_account_covers)}" +
                if (lc?.perdLaLicenceSiRetireDuCompte == true) " ${stringResource(R.string.license_lost_if_unlinked)}" else ""
        ProprietaireLicence.APPAREIL ->
            "${stringResource(R.string.license_lifetime_device)} · ${stringResource(R.string.license_device_kept)}"
        ProprietaireLicence.AUCUNE -> {
            val days = lc?.daysRemaining
            // The order of the branches matters. More than one day left shows the count (days=5).
            // Days of 0 or 1 show the last-day text. Negative or null days, or a non-trial
            // licence, show the device status (days=-1). Locale.ROOT keeps the upper-casing
            // independent of the device language.
            when {
                lc?.isTrial == true && days != null && days > 1 ->
                    stringResource(CoreR.string.license_trial_days_left, days)
                lc?.isTrial == true && days != null && days >= 0 ->
                    stringResource(CoreR.string.license_trial_last_day)
                else -> deviceInfo.value!!.status.uppercase(Locale.ROOT)
            }
        }
    }
    // Accent is on only for licences owned by an account or a device. Three subtitle lines leave
    // room for the joined account texts.
    SettingsActionItem(
        title = stringResource(R.string.license_status),
        subtitle = statusValue,
        icon = Icons.Default.VerifiedUser,
        onClick = { },                    // read-only: pas de sous-écran
        accent = owner != ProprietaireLicence.AUCUNE,
        subtitleMaxLines = 3,
        type = TypeReglage.INFO
    )
}
