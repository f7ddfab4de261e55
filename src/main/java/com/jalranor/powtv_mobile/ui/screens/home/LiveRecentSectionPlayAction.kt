/*
 * Binds one channel to the play callback so a click can call onPlay(channel) with no arguments.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import com.jalranor.powtv_mobile.data.model.PlaylistItem

private class LiveRecentSectionPlayAction(
    private val onPlay: (PlaylistItem) -> Unit,
    private val channel: PlaylistItem
) : () -> Unit{
    override fun invoke() {
        onPlay(channel)
    }
}
