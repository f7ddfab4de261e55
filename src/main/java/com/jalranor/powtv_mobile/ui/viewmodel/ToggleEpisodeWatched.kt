/*
 * Saves the episode's watched flag locally first, then mirrors it to Trakt only when the item has
 * a TMDB id, the episode has a number, and Trakt is both configured and connected.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem

// Toggle watched for one episode row
class ToggleEpisodeWatched(
    private val model: DetailsViewModel,
    private val item: PlaylistItem,
    private val ep: EpisodeUi,
    private val newWatched: Boolean,
) {
    suspend operator fun invoke() {
        model.playbackRepository.setWatched(item.localId, ep.id, newWatched, item.id)
        val tmdb = item.tmdbId
        val epNum = ep.episodeNum
        // The local change stays even when the Trakt sync is skipped here.
        if (tmdb == null || epNum == null || !model.traktRepository.isConfigured()) return
        if (model.traktRepository.isConnected()) {
            if (newWatched) model.traktRepository.markEpisodeWatched(tmdb, ep.season, epNum)
            else model.traktRepository.unmarkEpisodeWatched(tmdb, ep.season, epNum)
        }
    }
}
