/*
 * Turns each emitted list of playback records into a map of progress fractions per item and a list
 * of recently watched movies, and publishes both to the view model's state.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.playback.PlaybackProgress
import kotlinx.coroutines.flow.FlowCollector

/**
 * Met à jour la progression de lecture par élément et la liste des films vus récemment.
 */
internal class PlaybackProgressCollector(
    private val vm: MoviesViewModel,
) : FlowCollector<List<PlaybackProgress>> {
    override suspend fun emit(value: List<PlaybackProgress>) {
        // distinctBy keeps the first record per localId in the sorted order. The fraction is
        // position over duration: 30000 of 120000 ms gives 0.25, and a zero duration gives 0
        // instead of dividing by zero.
        val map = value
            .sortedWith(ObservePlaybackUpdatedDescendingComparator())
            .distinctBy(PlaybackProgress::localId)
            .associate { it.localId to (if (it.durationMs > 0) it.positionMs.toFloat() / it.durationMs else 0f) }
        vm._playbackProgress.value = map
        val ids = value.sortedWith(ObservePlaybackUpdatedDescendingSecondComparator()).map(PlaybackProgress::localId).distinct()
        // With no ids, the repository lookup is skipped and the list is cleared.
        if (ids.isEmpty()) {
            vm._recentlyWatched.value = emptyList()
            return
        }
        val items: List<PlaylistItem> = vm.repository.getItemsByIds(ids)
        val movies = items.filter { it.streamType == StreamType.MOVIE }
        // Conserve l'ordre des identifiants (le plus récent en premier).
        vm._recentlyWatched.value = movies.sortedWith(ObservePlaybackSortedByComparator(ids))
    }
}
