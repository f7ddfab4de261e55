/*
 * Shows the device key as a read-only info row in the settings list, with a dash as the subtitle
 * when the key is null.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.jalranor.powtv_mobile.data.model.DeviceInfo
import com.jalranor.powtv_mobile.tv.R

// ── Device info ──────────────────────────────────────────────────────────────

@Composable
fun LazyItemScope.DeviceKeyItem(deviceInfo: State<DeviceInfo?>) {
    // The empty onClick and the INFO type make the row display-only. The larger 18sp subtitle
    // carries the key, and description supplies this row's help text.
    SettingsActionItem(
        title = stringResource(R.string.device_key),
        subtitle = deviceInfo.value!!.deviceKey ?: "—",
        icon = Icons.Default.VpnKey,
        onClick = { },                    // read-only
        accent = true,
        subtitleFontSize = 18.sp,
        type = TypeReglage.INFO,
        description = stringResource(R.string.help_device)
    )
}
