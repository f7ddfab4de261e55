/*
 * Passes player events to GlobalPlayerViewModel: every change in playing status, and the end of
 * playback.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import androidx.media3.common.Player

import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel

class TraktListener(private val viewModel: GlobalPlayerViewModel) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        viewModel.onPlayingChanged(isPlaying)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Buffering, ready and idle states are ignored; only STATE_ENDED reaches the view model.
        if (playbackState == Player.STATE_ENDED) {
            viewModel.onPlaybackEnded()
        }
    }
}
