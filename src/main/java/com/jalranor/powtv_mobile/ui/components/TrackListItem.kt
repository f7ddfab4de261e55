/*
 * Renders one audio track of a Tracks.Group as a selectable row and selects it on tap.
 * audioTrackLabel builds the label from the base name (trackLabel, or else a numbered string), the
 * sample MIME type and the channel count. The selected state comes from the group.
 * applyTrackSelection turns audio on, overrides this group's track at index, and then calls
 * onDismiss.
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

/** Item de trilha de áudio — rótulo com codec e canais, selecionado se a trilha estiver ativa. */
internal class TrackListItem(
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
        // The codec and channel details are added whether or not the base name fell back to the
        // track number; the MIME type may be null and is passed as it is.
        val langLabel =
            audioTrackLabel(
                trackLabel(fmt.label, fmt.language) ?: trackNum,
                fmt.sampleMimeType,
                fmt.channelCount,
            )
        val isSelected = group.isTrackSelected(index)
        // 0 = seleção de trilha de áudio
        val onClick =
            remember(player, group, index, onDismiss) { TrackSelectAction(player, group, index, onDismiss, 0) }
        TrackRow(langLabel, isSelected, onClick)
    }

    companion object {
        fun applyTrackSelection(player: Player, group: Tracks.Group, index: Int, onDismiss: () -> Unit) {
            player.trackSelectionParameters =
                player.trackSelectionParameters
                    .buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false)
                    .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, index))
                    .build()
            // Called only after the new parameters have been assigned to the player.
            onDismiss()
        }
    }
}
