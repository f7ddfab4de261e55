/*
 * Shows four fixed DNS choices as radio rows and saves the tapped one through the view model. Each
 * pair holds a key, which is passed to setDnsServer and compared with dnsServer.value, and a label
 * to display. Tapping a row stores that key and then sets showDnsDialog to false, the same flag
 * the Close button clears.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel

/**
 * Each DNS option is rendered as a radio button inside a clickable row.
 * Selecting an option calls [SettingsViewModel.setDnsServer] and closes
 * the dialog.
 */
internal class SettingsScreenDnsOptions(
    private val viewModel: SettingsViewModel,
    private val showDnsDialog: MutableState<Boolean>,
    private val dnsServer: State<String>,
) {
    @Composable
    operator fun invoke() {
        val viewModel = viewModel
        val showDnsDialog = showDnsDialog
        val dnsServer = dnsServer
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Only the first label comes from a string resource, and the keys are fixed strings. A
            // dnsServer value that matches none of the four keys leaves every radio button
            // unselected.
            listOf(
                Pair("System", stringResource(R.string.dns_auto)),
                Pair("Google", "Google (8.8.8.8)"),
                Pair("Cloudflare", "Cloudflare (1.1.1.1)"),
                Pair("Quad9", "Quad9 (9.9.9.9)"),
            ).forEach { (host, label) ->
                Row(
                    modifier = androidx.compose.ui.Modifier
                        .fillMaxWidth()
                        .clickable {
                            // The key goes to the view model first and the dialog flag is cleared
                            // second, both in the same tap.
                            viewModel.setDnsServer(host)
                            showDnsDialog.value = false
                        }
                        .padding(vertical = 12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // onClick is null, so the radio button takes no taps of its own. The row's
                    // clickable handles selection, and the button only shows whether host equals
                    // dnsServer.value.
                    androidx.compose.material3.RadioButton(
                        selected = host == dnsServer.value,
                        onClick = null,
                        colors = androidx.compose.material3.RadioButtonDefaults.colors(selectedColor = accentRed),
                    )
                    androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.width(12.dp))
                    androidx.compose.material3.Text(label, color = textPri, fontSize = 15.sp)
                }
            }
        }
    }
}
