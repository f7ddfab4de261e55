/*
 * Tears down multiview playback when its effect leaves composition. It stops the stagger job,
 * releases every pane recovery and player, then empties the shared pane maps that startLivePane
 * fills.
 */
package com.jalranor.powtv_mobile.ui.screens.multiview

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.media3.exoplayer.ExoPlayer

import com.jalranor.powtv_mobile.data.playback.engine.LivePaneRecovery

import kotlinx.coroutines.Job

/** Disposable cancelling the staggered-start job and releasing all panes. */
internal class LivePaneTeardownDisposable(
    private val job: Job,
    private val recoveries: MutableList<LivePaneRecovery>,
    private val created: MutableList<ExoPlayer>,
    private val players: MutableMap<Int, ExoPlayer>,
    private val paneErrors: MutableMap<Int, Boolean>,
    @Suppress("unused") private val scope: DisposableEffectScope
) : DisposableEffectResult {
    override fun dispose() {
        // Cancelling first stops staggered starts that are still suspended in their delay.
        job.cancel()
        // Each list is locked while walked. runCatching stops one failing release from skipping
        // the rest.
        synchronized(recoveries) {
            recoveries.forEach { 
                runCatching { it.release() }
            }
        }
        synchronized(created) {
            created.forEach { 
                runCatching { it.stop(); it.release() }
            }
        }
        players.clear()
        paneErrors.clear()
    }
}
