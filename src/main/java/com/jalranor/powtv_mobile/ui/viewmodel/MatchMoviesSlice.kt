/*
 * Matches each TMDB movie to a playlist item concurrently and returns the distinct matches, up to
 * a limit. matchAll starts one async task per source movie in the given scope. Each task first
 * tries a title and year lookup, then falls back to a translation lookup, and drops results from
 * hidden categories. The results are collected in source order and deduplicated by local id.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import android.util.Log
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.model.TmdbMovie
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Matches TMDB movies against the playlist in parallel, keeping at most [limit] distinct items.
 */
internal class MatchMoviesSlice(
    private val source: List<TmdbMovie>,
    private val limit: Int,
    private val profileId: String?,
    private val viewModel: HomeViewModel,
) {
    suspend fun matchAll(scope: CoroutineScope): ArrayList<MatchedTmdbMovie> {
        val parallelDeferreds = ArrayList<Deferred<MatchedTmdbMovie?>>(source.size)
        for (tmdbMovie in source) {
            parallelDeferreds.add(scope.async {
                // The semaphore is shared through the view model, so it caps lookups across tasks.
                // The release in finally frees the permit even after an early return or an
                // exception.
                viewModel.matchSemaphore.acquire()
                try {
                    val title = tmdbMovie.title?.takeIf { it.isNotBlank() } ?: return@async null
                    // For example, "2019-05-02" gives 2019, and a non-numeric prefix gives null.
                    val year = tmdbMovie.releaseDate?.take(4)?.toIntOrNull()
                    val matched = viewModel.repository.findBestMatchByAnyTitle(
                        type = StreamType.MOVIE,
                        titles = listOfNotNull(title, tmdbMovie.originalTitle),
                        preferLanguage = viewModel.preferLanguage,
                        year = year,
                        profileId = profileId,
                        tmdbId = tmdbMovie.id,
                        strictYear = true,
                    ) ?: viewModel.matchViaTranslations(
                        StreamType.MOVIE, tmdbMovie.id, year, profileId
                    ) ?: return@async null
                    // Skip items whose category is hidden.
                    val hidden = viewModel._hiddenMovieCategories.value
                    if (!matched.groupTitle.isNullOrBlank() && matched.groupTitle in hidden) {
                        return@async null
                    }
                    MatchedTmdbMovie(
                        playlistItem = matched,
                        tmdbMovie = tmdbMovie,
                        transparentLogoUrl = matched.tmdbLogoUrl,
                    )
                } finally {
                    viewModel.matchSemaphore.release()
                }
            })
        }
        val seen = HashSet<Int>()
        val out = ArrayList<MatchedTmdbMovie>()
        for (m in parallelDeferreds.awaitAll().filterNotNull()) {
            // add returns false for a repeated local id, so only the first movie mapped to a
            // playlist item is kept.
            if (!seen.add(m.playlistItem.localId)) continue
            out.add(m)
            // Every task has already finished by this point, so the limit only trims the output.
            if (out.size >= limit) break
        }
        Log.i("HomeMatch", "matchMovies: in=${source.size} out=${out.size} pid=${profileId?.take(8)}")
        return out
    }
}
