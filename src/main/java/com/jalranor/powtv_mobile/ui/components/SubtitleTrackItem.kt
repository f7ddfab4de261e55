/*
 * Renders one embedded subtitle track of a Tracks.Group as a selectable row and selects it on tap.
 * The label comes from trackLabel on the format's label and language, or else a numbered string;
 * the selected state comes from the group. applySubtitleSelection turns text tracks back on, sets
 * an override for this group and index, and then dismisses.
 */
package com.jalranor.powtv_mobile.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import com.jalranor.powtv_mobile.R

/** Item de trilha de legenda embutida. */
internal class SubtitleTrackItem(
    private val group: Tracks.Group,
    private val index: Int,
    private val player: Player,
    private val onDismiss: () -> Unit,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        val fmt = group.getTrackFormat(index)
        // Index is zero-based, so index 0 is shown as track 1.
        val trackNum = stringResource(R.string.track_number, index + 1)
        // The numbered string is used only when trackLabel returns null.
        val langLabel = trackLabel(fmt.label, fmt.language) ?: trackNum
        val isSelected = group.isTrackSelected(index)
        // 1 = seleção de trilha de legenda
        val onClick =
            remember(player, group, index, onDismiss) { TrackSelectAction(player, group, index, onDismiss, 1) }
        TrackRow(langLabel, isSelected, onClick)
    }

    companion object {
        fun applySubtitleSelection(player: Player, group: Tracks.Group, index: Int, onDismiss: () -> Unit) {
            player.trackSelectionParameters =
                player.trackSelectionParameters
                    .buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                    .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, index))
                    .build()
            onDismiss()
        }
    }
}
