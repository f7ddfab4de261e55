/*
 * Renders the reset row: a tap does not reset anything itself but only raises the confirmation
 * flag it was given.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.tv.R

/** Ligne de réglages : réinitialiser les réglages du lecteur (après confirmation). */
internal class ResetItem(
    private val confirmerReinitialisation: MutableState<Boolean>,
) {
    /**
     * Declared on LazyItemScope, so it can only be called from inside a lazy list item block.
     */
    @Composable
    fun LazyItemScope.Contenu() {
        // The flag is only ever set to true here; whoever owns it must show the confirmation,
        // perform the reset and set it back to false.
        SettingsActionItem(
            title = stringResource(R.string.player_reset),
            subtitle = stringResource(R.string.player_reset_desc),
            icon = Icons.Default.RestartAlt,
            onClick = { confirmerReinitialisation.value = true },
            description = stringResource(R.string.player_reset_desc)
        )
    }
}
