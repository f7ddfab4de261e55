/*
 * Renders the device-code tab title, bold while selectedTab holds 0 and medium weight otherwise;
 * because it reads intValue, the label recomposes whenever the shared tab index changes.
 */
package com.jalranor.powtv_mobile.ui.screens.login

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.jalranor.powtv_mobile.R

@Composable
internal fun DeviceCodeTabLabel(
    selectedTab: MutableIntState,
) {
    Text(
        text = stringResource(R.string.device_code_tab),
        fontWeight = if (selectedTab.intValue == 0) FontWeight.Bold else FontWeight.Medium,
    )
}
