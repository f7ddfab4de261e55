/*
 * Renders the subtitle color row: the stored color integer becomes its label through
 * libelleCouleurSousTitres, and a tap writes Choix.COULEUR_ST into the open-choice state it was
 * given.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Palette
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.tv.R

/** Ligne de réglages : couleur des sous-titres. */
internal class SubtitleColorItem(
    private val couleurSousTitres: State<Int>,
    private val choixOuvert: MutableState<Choix?>,
) {
    @Composable
    fun LazyItemScope.Contenu() {
        // The label is computed from couleurSousTitres.value during composition, so the row
        // recomposes whenever that state changes; the help text is shared with the size row.
        SettingsActionItem(
            title = stringResource(R.string.subtitle_color),
            subtitle = libelleCouleurSousTitres(couleurSousTitres.value),
            icon = Icons.Default.Palette,
            onClick = { choixOuvert.value = Choix.COULEUR_ST },
            type = TypeReglage.CHOIX,
            description = stringResource(R.string.help_subtitles)
        )
    }
}
