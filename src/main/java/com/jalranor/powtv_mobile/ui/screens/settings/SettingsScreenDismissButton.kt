/*
 * Renders a Close text button whose only action is setting the shared showDnsDialog flag to false,
 * the same flag SettingsScreenDnsOptions clears after a choice.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SettingsScreenDismissButton(
    private val showDnsDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        val showDnsDialog = showDnsDialog
        TextButton(onClick = { showDnsDialog.value = false }) {
            androidx.compose.material3.Text("Close")
        }
    }
}
