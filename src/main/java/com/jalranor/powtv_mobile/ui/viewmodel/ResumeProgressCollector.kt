/*
 * Turns each progress list into the details screen's resume state. Episode lists are merged with
 * the progress first. The newest resumable entry for the localId then sets the resume episode,
 * progress fraction and mm:ss label, and it may switch the selected season. With no such entry,
 * those three values are reset.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.playback.PlaybackProgress
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.FlowCollector

internal class ResumeProgressCollector (
    private val viewModel: DetailsViewModel,
    private val localId: Int,
) : FlowCollector<List<PlaybackProgress>> {
    override suspend fun emit(value: List<PlaybackProgress>) {
        val item = viewModel._item.value
        // Both lists are merged before the candidate search, so episode progress and resume state
        // come from the same emission.
        viewModel._allEpisodes.value =
            viewModel.mergeWatchedProgress(viewModel._allEpisodes.value, value)
        viewModel._episodes.value =
            viewModel.mergeWatchedProgress(viewModel._episodes.value, value)
        // Most recent entry that is worth resuming: live streams need any position,
        // others must be past the first 3 s and not within the last 10 s.
        val candidate = value
            .filter { it.localId == localId }
            .sortedWith(UpdatedAtDescendingComparator())
            .firstOrNull {
                if (item?.streamType == StreamType.LIVE) {
                    it.positionMs > 0L
                } else {
                    it.durationMs > 0L &&
                        it.positionMs > 3_000L &&
                        it.positionMs < it.durationMs - 10_000L
                }
            }

        if (candidate != null) {
            viewModel._resumeEpisodeId.value = candidate.episodeId
            // For example, 125_000 of 600_000 ms gives about 0.208; a zero duration can only pass
            // the live rule and gives 0.
            viewModel._progress.value = if (candidate.durationMs > 0L) (candidate.positionMs.toFloat() / candidate.durationMs.toFloat()) else 0f
            if (candidate.positionMs > 0) {
                // For 125_000 ms this gives 2 minutes and 5 seconds, shown as 02:05; minutes are
                // not capped, so 75 minutes shows as 75:00.
                val minutes = TimeUnit.MILLISECONDS.toMinutes(candidate.positionMs)
                val seconds = TimeUnit.MILLISECONDS.toSeconds(candidate.positionMs) % 60
                viewModel._resumeTime.value = String.format(Locale.US, "%02d:%02d", minutes, seconds)
            } else {
                viewModel._resumeTime.value = null
            }

            val episodes = viewModel._allEpisodes.value
            val epId = candidate.episodeId
            if (episodes.isNotEmpty() && epId != null) {
                val ep = episodes.firstOrNull { it.id == epId }
                // Selects a season only when none is selected or the resume episode lies in
                // another one, so a matching selection is left alone.
                if (ep != null && (viewModel._selectedSeason.value == null || ep.season != viewModel._selectedSeason.value)) {
                    viewModel.selectSeason(ep.season)
                }
            }
        } else {
            viewModel._resumeEpisodeId.value = null
            viewModel._progress.value = 0f
            viewModel._resumeTime.value = null
        }
    }
}
