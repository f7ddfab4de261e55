package com.jalranor.powtv_mobile.data.trakt

import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Trakt sync state: the resume queue and the watched history.
 */
@Singleton
class TraktRepository(
    internal val api: TraktApi,
) {
    companion object

    /** Completed episodes per show TMDB id, taken from the watched history. */
    private val _watchedEpisodesByShow = MutableStateFlow<Map<Int, Set<EpisodeKey>>>(emptyMap())

    // ── Resume ──────────────────────────────────────────────────────────────

    /** Pull the Trakt playback queue (in-progress titles to resume). */
    suspend fun fetchResume(): Result<List<ResumeItem>> = withContext(Dispatchers.IO) {
        runCatching {
            // Any failed call fails the whole result; no partial list is returned.
            val movies = withAuth { api.resumeMovies(it) }
            val episodes = withAuth { api.resumeEpisodes(it) }
            buildList {
                // Items without a TMDB id are skipped; missing progress becomes 0.0.
                movies.forEach { item ->
                    val tmdb = item.movie?.ids?.tmdb ?: return@forEach
                    add(ResumeItem(isMovie = true, tmdbId = tmdb, season = null,
                        number = null, progress = item.progress ?: 0.0))
                }
                episodes.forEach { item ->
                    val tmdb = item.show?.ids?.tmdb ?: return@forEach
                    add(ResumeItem(isMovie = false, tmdbId = tmdb,
                        season = item.episode?.season, number = item.episode?.number,
                        progress = item.progress ?: 0.0))
                }
            }
        }
    }

    // ── Watched ─────────────────────────────────────────────────────────────

    /**
     * Pull the Trakt watched history (watched marks, plays, last-watched) and
     * refresh the completed episodes per show.
     */
    suspend fun fetchWatched(): Result<Watched> = withContext(Dispatchers.IO) {
        runCatching {
            val movies = withAuth { api.watchedMovies(it) }
            val shows = withAuth { api.watchedShows(it) }

            val plays = HashMap<Int, Int>()
            val last = HashMap<Int, String>()
            movies.forEach { item ->
                val tmdb = item.movie?.ids?.tmdb ?: return@forEach
                // A missing play count is stored as 0, while a missing last-watched time adds no
                // entry.
                plays[tmdb] = item.plays ?: 0
                item.lastWatchedAt?.let { last[tmdb] = it }
            }
            shows.forEach { item ->
                val tmdb = item.show?.ids?.tmdb ?: return@forEach
                // Plays and last-watched share one map keyed by TMDB id for both kinds; shows are
                // written after movies, so an equal id keeps the show's values.
                plays[tmdb] = item.plays ?: 0
                item.lastWatchedAt?.let { last[tmdb] = it }
            }

            // Per-show completed episodes; shows without any are left out.
            val episodesByShow = HashMap<Int, Set<EpisodeKey>>()
            shows.forEach { item ->
                val tmdb = item.show?.ids?.tmdb ?: return@forEach
                // Seasons or episodes without a number are dropped, and repeated season/episode
                // pairs collapse into one key.
                val keys = (item.seasons ?: emptyList()).flatMap { season ->
                    val s = season.number ?: return@flatMap emptyList()
                    (season.episodes ?: emptyList()).mapNotNull { ep -> ep.number?.let { EpisodeKey(s, it) } }
                }.toSet()
                if (keys.isNotEmpty()) episodesByShow[tmdb] = keys
            }
            // Published only after both fetches succeed; if either throws, the result is a failure
            // and the previous map stays in place.
            _watchedEpisodesByShow.value = episodesByShow

            Watched(
                movies.mapNotNull { it.movie?.ids?.tmdb }.toSet(),
                shows.mapNotNull { it.show?.ids?.tmdb }.toSet(),
                plays,
                last,
            )
        }
    }
}
