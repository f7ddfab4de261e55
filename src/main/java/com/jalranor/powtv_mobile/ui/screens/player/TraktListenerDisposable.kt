/*
 * On disposal detaches a player listener from the ExoPlayer currently held in state and clears the
 * view model's progress provider.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel

internal class TraktListenerDisposable(
    private val scope: DisposableEffectScope,
    private val viewModel: GlobalPlayerViewModel,
    private val traktListener: Player.Listener,
    private val currentExoPlayer: State<ExoPlayer>
) : DisposableEffectResult {
    override fun dispose() {
        runCatching {
            // Any error from removing the listener is ignored.
            currentExoPlayer.value.removeListener(traktListener)
        }
        // Sits outside runCatching, so the provider is cleared even when listener removal throws.
        viewModel.progressProvider = null
    }
}
