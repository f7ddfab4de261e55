/*
 * Watches playback progress for the view model's current localId and hands each result to
 * ResumeProgressCollector; it keeps collecting until the calling coroutine is cancelled.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

internal class ResumeObserver(
    private val viewModel: DetailsViewModel,
) {
    suspend fun execute() {
        // Without a localId there is nothing to match, so nothing is observed.
        val localId = viewModel.localId ?: return
        // Filtered recents are combined with the watched-episodes map, and lists count as
        // unchanged only when they have the same length and every pair matches on position,
        // duration, episode id and update time.
        combine(
            LocalIdFilterFlow(viewModel.playbackRepository.recents, localId)
                .distinctUntilChanged { old, new ->
                    old.size == new.size &&
                        old.zip(new).all { (left, right) ->
                            left.positionMs == right.positionMs &&
                                left.durationMs == right.durationMs &&
                                left.episodeId == right.episodeId &&
                                left.updatedAtMs == right.updatedAtMs
                        }
                },
            viewModel.traktRepository.watchedEpisodesByShow,
            ResumeProgressTransform()::invoke,
        ).collect(ResumeProgressCollector(
            viewModel = viewModel,
            localId = localId
        ))
    }
}
