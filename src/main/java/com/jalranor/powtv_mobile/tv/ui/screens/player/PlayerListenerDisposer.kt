/*
 * Returned from a DisposableEffect, its dispose() undoes one listener registration by removing
 * that same listener instance from that same ExoPlayer, leaving the player itself running.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/**
 * Removes a Player listener on composable dispose.
 */
class PlayerListenerDisposer(private val player: ExoPlayer, private val listener: Player.Listener) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
