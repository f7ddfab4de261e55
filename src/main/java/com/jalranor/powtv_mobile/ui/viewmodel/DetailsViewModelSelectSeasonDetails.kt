package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.network.ServiceUrls

/** Loads TMDB episode art for a season and patches the matching stubs + every `_allEpisodes` row for that season. */
internal suspend fun DetailsViewModel.selectSeasonDetails(tvId: Int, seasonNumber: Int) {
    // A failed or empty TMDB lookup leaves both lists unchanged.
    val details = tmdbRepository.getTvSeasonDetails(tvId, seasonNumber).getOrNull() ?: return
    // Patch BOTH `_episodes` (the picker's currently displayed list) and the
    // matching season's rows in `_allEpisodes`.
    val byEpisodeNumber = details.episodes.associateBy { it.episodeNumber }
    // Episodes with no number, no TMDB match or no still keep their current imageUrl.
    _episodes.value = _episodes.value.map { ep ->
        val tmdbEp = ep.episodeNum?.let(byEpisodeNumber::get)
        if (tmdbEp?.stillPath != null) {
            ep.copy(imageUrl = ServiceUrls.tmdbImage("w500", tmdbEp.stillPath))
        } else {
            ep
        }
    }
    _allEpisodes.value = _allEpisodes.value.map { ep ->
        if (ep.season == seasonNumber) {
            val tmdbEp = ep.episodeNum?.let(byEpisodeNumber::get)
            if (tmdbEp?.stillPath != null) ep.copy(imageUrl = ServiceUrls.tmdbImage("w500", tmdbEp.stillPath)) else ep
        } else ep
    }
}
