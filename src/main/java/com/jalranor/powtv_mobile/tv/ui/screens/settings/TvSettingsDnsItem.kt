/*
 * Renders the DNS-server row. Its subtitle is the current `dnsServer` value passed through
 * `libelleDns`. A click does nothing but write `Choix.DNS` into the shared `choixOuvert` state,
 * which is how this row requests the DNS choice.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Public
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.tv.R

/**
 * Choix du serveur DNS ; un clic ouvre le choix [Choix.DNS].
 */
internal class TvSettingsDnsItem(
        private val dnsServer: State<String>,
        private val choixOuvert: MutableState<Choix?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        scope.apply {
            // The click lambda is remembered without a key, so it is created once for this
            // composition slot and keeps writing to the `choixOuvert` it captured on the first
            // composition.
            SettingsActionItem(
                    title = stringResource(R.string.dns_server),
                    subtitle = dnsServer.value.libelleDns(),
                    icon = Icons.Default.Public,
                    type = TypeReglage.CHOIX,
                    description = stringResource(R.string.dns_desc),
                    onClick = remember { { choixOuvert.value = Choix.DNS } }
            )
        }
    }
}
