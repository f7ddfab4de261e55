/*
 * Renders the PowTV-account tab title, bold while selectedTab holds 1 and medium weight otherwise;
 * it mirrors the device-code label, which uses index 0.
 */
package com.jalranor.powtv_mobile.ui.screens.login

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.jalranor.powtv_mobile.R

@Composable
internal fun PowtvAccountTabLabel(
    selectedTab: MutableIntState,
) {
    Text(
        text = stringResource(R.string.powtv_account_tab),
        fontWeight = if (selectedTab.intValue == 1) FontWeight.Bold else FontWeight.Medium,
    )
}
