package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem

/** Click handler for a program row: plays it only when it can be
 *  replayed or is upcoming. */
internal class PlayReplayClick(
    private val canReplay: Boolean,
    private val isFuture: Boolean,
    private val onPlayReplay: (PlaylistItem, EpgProgram) -> Unit,
    private val ch: PlaylistItem,
    private val p: EpgProgram
) : () -> Unit {
    override operator fun invoke() {
        val canReplay = canReplay
    val isFuture = isFuture
    val onPlayReplay = onPlayReplay
    val ch = ch
    val p = p
    // Upcoming programs use the same callback as replays. A click on a program that is neither
    // does nothing.
    if (canReplay || isFuture) onPlayReplay(ch, p)
    }
}
