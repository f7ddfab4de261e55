/*
 * Renders the seek-step row, reading the stored step for its label and, on tap, writing Choix.SAUT
 * into the open-choice state it was given so the matching choice can be opened elsewhere.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.tv.R

/** Ligne de réglages : pas de saut avant/arrière (10 ou 30 s). */
internal class SeekStepItem(
    private val seekStepSeconds: State<Int>,
    private val choixOuvert: MutableState<Choix?>,
) {
    @Composable
    fun LazyItemScope.Contenu() {
        // The label only ever shows 10 or 30: any stored value other than 30, for example 15 or 0,
        // is displayed as 10.
        SettingsActionItem(
            title = stringResource(R.string.no_seek),
            subtitle = stringResource(R.string.seek_seconds, if (seekStepSeconds.value != 30) 10 else 30),
            icon = Icons.Default.FastForward,
            onClick = { choixOuvert.value = Choix.SAUT },
            type = TypeReglage.CHOIX,
            description = stringResource(R.string.help_seek)
        )
    }
}
