package com.jalranor.powtv_mobile.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

/**
 * Stops and releases an ExoPlayer on dispose and clears the screen's player reference.
 */
class ExoPlayerRelease(private val player: ExoPlayer, private val exoPlayerState: MutableState<ExoPlayer?>) : DisposableEffectResult {
    override fun dispose() {
        // Stop and clear come before release. The shared state is nulled last, after the player is
        // gone.
        player.stop()
        player.clearMediaItems()
        player.release()
        exoPlayerState.value = null
    }
}
