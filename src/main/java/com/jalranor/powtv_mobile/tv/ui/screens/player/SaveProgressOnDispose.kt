package com.jalranor.powtv_mobile.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.media3.exoplayer.ExoPlayer
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel

/**
 * Persists playback progress to the GlobalPlayerViewModel and closes the session
 * on composable dispose. A failure while saving does not prevent the close.
 */
class SaveProgressOnDispose(private val disposableEffectScope: DisposableEffectScope, private val viewModel: GlobalPlayerViewModel, private val localId: Int?, private val player: State<ExoPlayer?>, private val seriesId: String?, private val episodeId: Int?) : DisposableEffectResult {
    override fun dispose() {
        // Position and duration are read at dispose time, from the screen's player then (one rebuilt
        // for the same stream replaces the first). Any exception from saving is discarded, so
        // close() below still runs.
        player.value?.let { p -> runCatching { viewModel.saveProgress(localId, p.currentPosition, p.duration, seriesId, episodeId) } }
        viewModel.close()
    }
}
