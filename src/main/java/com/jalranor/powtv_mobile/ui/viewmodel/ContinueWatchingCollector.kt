/*
 * Turns each emitted list of playback progress into the view model's continue-watching rows.
 * Records are screened by position, sorted newest first, deduplicated by localId and capped at 20.
 * They are then joined with repository items by localId and screened again by stream type and
 * hidden categories, and the result replaces _continueWatching.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class ContinueWatchingCollector(
    private val viewModel: HomeViewModel
) : FlowCollector<List<com.jalranor.powtv_mobile.data.playback.PlaybackProgress>> {
    override suspend fun emit(value: List<com.jalranor.powtv_mobile.data.playback.PlaybackProgress>) {
        val validList = value.filter { progress ->
            val dur = progress.durationMs
            val pos = progress.positionMs
            // Example: with a 60_000 ms duration, positions 3_000 through 50_000 pass, while 2_000
            // or 51_000 are dropped.
            if (dur > 0L && pos >= 3_000L && pos <= (dur - 10_000L)) return@filter true
            if (dur > 0L) {
                return@filter false  // Finished or barely started, skip
            }
            // A record without a positive duration passes here, and only the type check below
            // decides whether it is kept.
            true
        }.sortedWith(ProgressDescendingComparator())
            .distinctBy { it.localId }
            .take(20)

        // Sorting runs before distinctBy, so each localId here keeps its most recent record.
        val ids = validList.map { it.localId }
        // The repository is not called for an empty list, and ids with no matching item are
        // dropped by mapNotNull.
        val items = if (ids.isEmpty()) emptyList() else viewModel.repository.getItemsByIds(ids)
        val itemMap = items.associateBy { it.localId }

        val cwUiList = validList.mapNotNull { progress ->
            val item = itemMap[progress.localId] ?: return@mapNotNull null
            val isWatched = item.streamType.let { type ->
                when (type) {
                    com.jalranor.powtv_mobile.data.model.StreamType.LIVE ->
                        progress.positionMs > 0L
                    com.jalranor.powtv_mobile.data.model.StreamType.MOVIE,
                    com.jalranor.powtv_mobile.data.model.StreamType.SERIES ->
                        progress.durationMs > 0L && progress.positionMs >= 3_000L &&
                                progress.positionMs <= (progress.durationMs - 10_000L)
                    else -> progress.durationMs > 0L && progress.positionMs > 0L
                }
            }
            if (!isWatched) return@mapNotNull null
            val hiddenCats = when (item.streamType) {
                com.jalranor.powtv_mobile.data.model.StreamType.LIVE -> viewModel._hiddenLiveCategories.value
                com.jalranor.powtv_mobile.data.model.StreamType.MOVIE -> viewModel._hiddenMovieCategories.value
                com.jalranor.powtv_mobile.data.model.StreamType.SERIES -> viewModel._hiddenSeriesCategories.value
                else -> emptyList()
            }
            // A null or blank groupTitle is never treated as hidden.
            if (item.groupTitle?.isNotBlank() == true && hiddenCats.contains(item.groupTitle)) {
                return@mapNotNull null
            }
            ContinueWatchingUi(item, progress)
        }
        viewModel._continueWatching.value = cwUiList
    }
}
