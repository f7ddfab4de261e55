package com.jalranor.powtv_mobile.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.media3.exoplayer.ExoPlayer
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel

/**
 * Persists playback progress to the GlobalPlayerViewModel and closes the session
 * on composable dispose. A failure while saving does not prevent the close.
 */
class SaveProgressOnDispose(private val disposableEffectScope: DisposableEffectScope, private val viewModel: GlobalPlayerViewModel, private val localId: Int?, private val player: ExoPlayer, private val seriesId: String?, private val episodeId: Int?) : DisposableEffectResult {
    override fun dispose() {
        // Position and duration are read at dispose time. Any exception from saving is discarded,
        // so close() below still runs.
        runCatching { viewModel.saveProgress(localId, player.currentPosition, player.duration, seriesId, episodeId) }
        viewModel.close()
    }
}
