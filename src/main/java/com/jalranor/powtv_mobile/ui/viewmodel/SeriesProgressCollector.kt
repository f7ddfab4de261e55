/*
 * Rebuilds the series list from in-progress playback entries: it filters and orders them by
 * recency, loads matching playlist items on Dispatchers.IO, then keeps only SERIES items in that
 * order.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.playback.PlaybackProgress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class SeriesProgressCollector(
    private val viewModel: SeriesViewModel
) : FlowCollector<List<PlaybackProgress>> {
    override suspend fun emit(value: List<PlaybackProgress>) {
        // Keep only entries watched for at least 3 s with at least 10 s left, most recent first
        val candidates = value.filter { it.durationMs > 0 && it.positionMs in 3_000..(it.durationMs - 10_000) }
            .sortedByDescending { it.updatedAtMs }
        val ids = candidates.map { it.localId }
        // When nothing qualifies the repository is not called and the series list becomes empty.
        val items = if (ids.isEmpty()) emptyList<PlaylistItem>() else withContext(Dispatchers.IO) { viewModel.repository.getItemsByIds(ids) }
        val byId = items.associateBy { it.localId }
        // Entries whose item is missing or not SERIES are dropped; distinctBy keeps the first,
        // most recent, occurrence of a repeated localId.
        viewModel._series.value = candidates.mapNotNull { progress ->
            byId[progress.localId]?.takeIf { it.streamType == StreamType.SERIES }
        }.distinctBy { it.localId }
    }
}
