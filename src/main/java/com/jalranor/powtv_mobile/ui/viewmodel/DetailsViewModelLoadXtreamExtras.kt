/*
 * Fills in Xtream metadata for a details item and, for series, builds its episode list and chooses
 * the season to show. Fetched values only fill gaps in the item. The merged values are saved
 * through repository.updateMetadata and then published to _item. For series, the episodes are
 * flattened, combined with watched progress from recents and published with the season list before
 * selectSeason is called. The resume season is only found if _resumeEpisodeId is set before this
 * runs.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.flow.first

internal suspend fun DetailsViewModel.fetchXtreamExtras(baseItem: PlaylistItem, playerApiUrl: String, username: String, password: String) {
    when (baseItem.streamType) {
        StreamType.MOVIE -> {
            // Movies skip the network call when both plot and cast are present. Non-blank values
            // already on the item always win over fetched ones.
            if (baseItem.plot.isNullOrBlank() || baseItem.cast.isNullOrBlank()) {
                val id = baseItem.id
                if (!id.isNullOrBlank()) {
                    val res = repository.fetchVodInfo(playerApiUrl, username, password, id)
                    // A null response or missing info leaves both the item and the stored metadata
                    // unchanged.
                    res?.info?.let { info ->
                        val updatedItem = baseItem.copy(
                            backdropUrl = baseItem.backdropUrl ?: info.backdropPath?.firstOrNull(),
                            plot = baseItem.plot?.takeIf { it.isNotBlank() } ?: info.plot,
                            cast = baseItem.cast?.takeIf { it.isNotBlank() } ?: info.cast,
                            director = baseItem.director ?: info.director,
                            genre = baseItem.genre ?: info.genre,
                            releaseDate = baseItem.releaseDate ?: info.releaseDate
                        )
                        // Plot and cast treat blank strings as missing. Backdrop, director, genre
                        // and release date keep any non-null value, even a blank one.
                        repository.updateMetadata(baseItem.localId, updatedItem.backdropUrl, updatedItem.plot, updatedItem.cast, updatedItem.director, updatedItem.genre, updatedItem.releaseDate)
                        _item.value = updatedItem
                    }
                }
            }
        }
        // Series always make the network call, because the episode list comes from the same
        // response.
        StreamType.SERIES -> {
            val id = baseItem.id
            if (!id.isNullOrBlank()) {
                val info = repository.fetchSeriesInfo(playerApiUrl, username, password, id)
                // Missing info only skips the metadata merge; the episode handling below still
                // runs.
                info?.info?.let {
                    val updatedItem = baseItem.copy(
                        backdropUrl = baseItem.backdropUrl ?: it.backdropPath?.firstOrNull(),
                        plot = baseItem.plot?.takeIf { it.isNotBlank() } ?: it.plot,
                        cast = baseItem.cast?.takeIf { it.isNotBlank() } ?: it.cast,
                        director = baseItem.director ?: it.director,
                        genre = baseItem.genre ?: it.genre,
                        releaseDate = baseItem.releaseDate ?: it.releaseDate
                    )
                    repository.updateMetadata(baseItem.localId, updatedItem.backdropUrl, updatedItem.plot, updatedItem.cast, updatedItem.director, updatedItem.genre, updatedItem.releaseDate)
                    _item.value = updatedItem
                }

                // Season keys must parse as integers. For example, key "2" with episode ids "101"
                // and "x" gives one episode, with season 2 and id 101, while a key "S2" drops the
                // whole season. A null response gives an empty list.
                val allEpisodes = info?.episodes?.entries?.flatMap { (seasonStr, eps) ->
                    val season = seasonStr.toIntOrNull() ?: return@flatMap emptyList()
                    eps.mapNotNull { ep ->
                        // Episodes whose id is not numeric cannot be played and are left out.
                        val epId = ep.id.toIntOrNull() ?: return@mapNotNull null
                        EpisodeUi(
                            id = epId,
                            season = season,
                            episodeNum = ep.episodeNum,
                            title = ep.title ?: "Episode",
                            containerExtension = ep.containerExtension,
                            imageUrl = ep.info?.movieImage
                        )
                    }
                }?.distinctBy { "${it.season}_${it.episodeNum}_${it.id}" } // drop duplicate episodes (same season, number and id)
                    ?.sortedWith(ThenByEpisodeNumComparator(SeasonComparator()))
                    ?: emptyList()

                // Season numbers in ascending order, without duplicates: episodes in seasons 3, 1,
                // 1 give [1, 3].
                val seasons = allEpisodes.map { it.season }.distinct().sorted()

                // This suspends until recents emits its first value, and keeps only the entries
                // for this item.
                val recents = playbackRepository.recents.first().filter { it.localId == baseItem.localId }

                _allEpisodes.value = mergeWatchedProgress(allEpisodes, recents)
                _seasons.value = seasons

                // If a resume episode is set, select its season; otherwise the first season.
                val resumeEpId = _resumeEpisodeId.value
                // An id that matches no episode gives null, so the first season is selected
                // instead.
                val resumeSeason = resumeEpId?.let { targetId ->
                    allEpisodes.firstOrNull { it.id == targetId }?.season
                }
                val firstSeason = resumeSeason ?: seasons.firstOrNull()
                // A series with no usable episodes leaves the season selection unchanged.
                if (firstSeason != null) selectSeason(firstSeason)
            }
        }
        else -> Unit
    }
}
