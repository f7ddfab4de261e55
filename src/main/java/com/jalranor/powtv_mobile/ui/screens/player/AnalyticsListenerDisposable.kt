/*
 * Compose effect result that detaches an analytics listener from an ExoPlayer when the effect is
 * disposed.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener

internal class AnalyticsListenerDisposable(
    private val scope: DisposableEffectScope,
    private val audit: AnalyticsListener,
    private val currentExoPlayer: State<ExoPlayer>
) : DisposableEffectResult {
    override fun dispose() {
        runCatching {
            // The State is read at dispose time, so the player held then is the one cleaned up;
            // any thrown error is ignored.
            currentExoPlayer.value.removeAnalyticsListener(audit)
        }
    }
}
