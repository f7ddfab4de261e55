/*
 * Renders the live TV decoder row. The stored mode is passed through texteMoteur and then
 * optionDepuis, and the result supplies the subtitle and description. A click sets choixOuvert to
 * Choix.MOTEUR_LIVE instead of changing the mode itself.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.tv.R

@Composable
internal fun LazyItemScope.DecoderLiveItem(
    decoderModeLive: State<Int>,
    choixOuvert: MutableState<Choix?>
) {
    // This is recomputed on each recomposition, so the text follows decoderModeLive.
    val decLive = decoderModeLive.value.texteMoteur().let(::optionDepuis)
    SettingsActionItem(
        title = stringResource(R.string.decoder_live_title),
        subtitle = decLive.libelle,
        description = decLive.description,
        icon = Icons.Default.LiveTv,
        type = TypeReglage.CHOIX,
        onClick = { choixOuvert.value = Choix.MOTEUR_LIVE }
    )
}
