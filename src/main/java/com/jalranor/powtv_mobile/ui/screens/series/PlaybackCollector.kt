/*
 * Turns each emitted list of playback records into two view-model states: a watched fraction per
 * item, and a recently watched list of series items fetched from the repository by id and kept in
 * recency order.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.playback.PlaybackProgress
import kotlinx.coroutines.flow.FlowCollector

internal class PlaybackCollector(
    private val viewModel: SeriesViewModel,
) : FlowCollector<List<PlaybackProgress>> {
    override suspend fun emit(value: List<PlaybackProgress>) {
        // Most recent entry per item wins
        val progressMap = value.sortedWith(UpdatedAtDescendingComparator())
            .distinctBy { it.localId }
            .associate { progress ->
                progress.localId to
                    if (progress.durationMs > 0) progress.positionMs.toFloat() / progress.durationMs else 0f
            }
        // Each localId maps to position divided by duration, so 30000 of 120000 ms gives 0.25; a
        // zero or negative duration gives 0f.
        viewModel._playbackProgress.value = progressMap

        // distinct keeps the first occurrence of each id, so an item watched several times appears
        // once.
        val recentIds = value.sortedWith(RecentlyWatchedComparator())
            .map { it.localId }
            .distinct()
        // An empty list clears the section without calling the repository.
        if (recentIds.isEmpty()) {
            viewModel._recentlyWatched.value = emptyList()
        } else {
            val items = viewModel.repository.getItemsByIds(recentIds)
            // Only SERIES items are kept, then sorted back into the order of recentIds.
            viewModel._recentlyWatched.value = items
                .filter { it.streamType == StreamType.SERIES }
                .sortedWith(LocalIdOrderComparator(recentIds))
        }
    }
}
