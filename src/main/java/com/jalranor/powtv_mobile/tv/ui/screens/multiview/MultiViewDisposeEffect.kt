package com.jalranor.powtv_mobile.tv.ui.screens.multiview

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.media3.exoplayer.ExoPlayer
import com.jalranor.powtv_mobile.data.playback.engine.LivePaneRecovery
import kotlinx.coroutines.CompletableJob

/**
 * The grid-leave [DisposableEffectResult] of the multi-view screen. Cancels the
 * job, releases live-pane recoveries and created players, then clears the
 * player and pane-error state.
 */
@Suppress("LongParameterList")
class MultiViewDisposeEffect(
    private val job: CompletableJob,
    private val recoveries: MutableList<LivePaneRecovery>,
    private val created: MutableList<ExoPlayer>,
    private val players: SnapshotStateMap<Int, ExoPlayer>,
    private val paneErrors: SnapshotStateMap<Int, Boolean>,
    private val scope: DisposableEffectScope,
) : DisposableEffectResult {
    override fun dispose() {
        // Cancel the job first so its coroutines stop before the players and recoveries they may
        // use are released.
        job.cancel()
        synchronized(recoveries) {
            // Each release is wrapped on its own, so one failure does not skip the rest.
            recoveries.forEach { r ->
                runCatching { r.release() }
            }
        }
        synchronized(created) {
            // Each player is stopped before it is released.
            created.forEach { runCatching { it.apply { stop(); release() } } }
        }
        // The state maps are cleared only after every release has been tried.
        players.clear()
        paneErrors.clear()
    }
}
