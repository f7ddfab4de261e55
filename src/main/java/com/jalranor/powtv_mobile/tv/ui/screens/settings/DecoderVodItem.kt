/*
 * Renders the movie decoder row. It reads decoderModeMovies through texteMoteur and optionDepuis
 * for its subtitle and description. A click records Choix.MOTEUR_VOD in choixOuvert and leaves the
 * mode unchanged.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.tv.R

@Composable
internal fun LazyItemScope.DecoderVodItem(
    decoderModeMovies: State<Int>,
    choixOuvert: MutableState<Choix?>
) {
    // This is recomputed on each recomposition, so the text follows decoderModeMovies.
    val decVod = decoderModeMovies.value.texteMoteur().let(::optionDepuis)
    SettingsActionItem(
        title = stringResource(R.string.decoder_vod_title),
        subtitle = decVod.libelle,
        description = decVod.description,
        icon = Icons.Default.Movie,
        type = TypeReglage.CHOIX,
        onClick = { choixOuvert.value = Choix.MOTEUR_VOD }
    )
}
