/*
 * Turns each playback-progress list into a map from localId to watched fraction, computed on
 * Dispatchers.Default, and publishes it as the view model's playback progress.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.playback.PlaybackProgress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class SeriesPlaybackProgressCollector(
    private val viewModel: SeriesViewModel
) : FlowCollector<List<PlaybackProgress>> {
    override suspend fun emit(value: List<PlaybackProgress>) {
        val mapping = withContext(Dispatchers.Default) {
            // Keep only entries watched for at least 3 s with at least 10 s left
            val items = value.filter { it.durationMs > 0 && it.positionMs in 3_000..(it.durationMs - 10_000) }
            // Fraction is position over duration clamped to 0..1, e.g. 30,000 of 60,000 ms gives
            // 0.5; a repeated localId keeps its last entry.
            items.associate { it.localId to (it.positionMs.toFloat() / it.durationMs.toFloat()).coerceIn(0f, 1f) }
        }
        // The map is replaced whole, so ids the filter drops lose their progress.
        viewModel._playbackProgress.value = mapping
    }
}
