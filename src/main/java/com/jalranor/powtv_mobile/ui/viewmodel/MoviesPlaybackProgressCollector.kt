/*
 * Turns each progress list into a watched fraction per localId, computed on the Default
 * dispatcher, and replaces the view model's playback progress map with it.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.playback.PlaybackProgress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class MoviesPlaybackProgressCollector(
    private val viewModel: MoviesViewModel
) : FlowCollector<List<PlaybackProgress>> {
    override suspend fun emit(value: List<PlaybackProgress>) {
        val progressMap = withContext(Dispatchers.Default) {
            // Keep only entries watched at least 3 s and stopped at least 10 s before the end
            value
                .filter { it.durationMs > 0L && it.positionMs in 3_000L..(it.durationMs - 10_000L) }
                .associate { it.localId to (it.positionMs.toFloat() / it.durationMs.toFloat()).coerceIn(0f, 1f) }
        }
        viewModel._playbackProgress.value = progressMap
    }
}
