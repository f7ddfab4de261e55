package com.jalranor.powtv_mobile.ui.components

import androidx.media3.common.Player
import androidx.media3.common.Tracks

/**
 * Click handler of one track row. [kind] 0 selects an audio track, any other value a subtitle
 * track.
 */
internal class TrackSelectAction(
    private val player: Player,
    private val group: Tracks.Group,
    private val index: Int,
    private val onDismiss: () -> Unit,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        if (kind == 0) {
            TrackListItem.applyTrackSelection(player, group, index, onDismiss)
        } else {
            SubtitleTrackItem.applySubtitleSelection(player, group, index, onDismiss)
        }
    }
}
