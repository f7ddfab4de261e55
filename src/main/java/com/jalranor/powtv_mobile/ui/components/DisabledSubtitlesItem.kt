/*
 * Renders the "disabled" row of a subtitle list and, on tap, turns off text tracks in the player.
 * The row counts as selected when no group in subtitleGroups is selected, and its click is a
 * DisableSubtitlesAction remembered per player and onDismiss. applyDisableSubtitles changes only
 * the text-track setting and then calls onDismiss.
 */
package com.jalranor.powtv_mobile.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import com.jalranor.powtv_mobile.R

/** Item de desabilitar legenda — selecionado se nenhum grupo estiver selecionado. */
internal class DisabledSubtitlesItem(
    private val subtitleGroups: List<Tracks.Group>,
    private val player: Player,
    private val onDismiss: () -> Unit,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // none() is also true for an empty list, so with no subtitle groups this row still shows
        // as selected.
        val isNone = subtitleGroups.none { it.isSelected }
        val label = stringResource(R.string.disabled)
        val onClick = remember(player, onDismiss) { DisableSubtitlesAction(player, onDismiss) }
        TrackRow(label, isNone, onClick)
    }

    companion object {
        fun applyDisableSubtitles(player: Player, onDismiss: () -> Unit) {
            // Built from the current parameters, so other settings such as an audio override stay
            // as they are and only the text type is switched off.
            player.trackSelectionParameters =
                player.trackSelectionParameters
                    .buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                    .build()
            // Called only after the new parameters have been assigned to the player.
            onDismiss()
        }
    }
}
