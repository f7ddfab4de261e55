/*
 * Renders the subtitle size row: the stored size in sp becomes its label through
 * libelleTailleSousTitres, and a tap writes Choix.TAILLE_ST into the open-choice state it was
 * given.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FormatSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.tv.R

/** Ligne de réglages : taille des sous-titres. */
internal class SubtitleSizeItem(
    private val tailleSousTitresSp: State<Int>,
    private val choixOuvert: MutableState<Choix?>,
) {
    @Composable
    fun LazyItemScope.Contenu() {
        // Reading tailleSousTitresSp.value here makes the label follow every size change; the
        // description reuses the same help string as the color row.
        SettingsActionItem(
            title = stringResource(R.string.subtitle_size),
            subtitle = libelleTailleSousTitres(tailleSousTitresSp.value),
            icon = Icons.Default.FormatSize,
            onClick = { choixOuvert.value = Choix.TAILLE_ST },
            type = TypeReglage.CHOIX,
            description = stringResource(R.string.help_subtitles)
        )
    }
}
