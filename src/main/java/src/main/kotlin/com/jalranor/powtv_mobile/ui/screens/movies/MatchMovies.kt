/*
 * Matches every TMDB movie concurrently through matchTmdbMovie and drops failed matches. It then
 * keeps only the first movie for each localId, stopping once needed results are collected.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import com.jalranor.powtv_mobile.data.model.TmdbMovie
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbMovie
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/** Filmleri eşzamanlı eşler; localId'ye göre tekilleştirip en fazla [needed] sonuç döner. */
private suspend fun MoviesViewModel.matchMovies(
    tmdbMovies: List<TmdbMovie>,
    needed: Int,
    profileId: String?,
    hiddenSet: Set<String>
): List<MatchedTmdbMovie> = coroutineScope {
    // All lookups run at once, and awaitAll keeps the input order, so each duplicate resolves to
    // its earliest movie.
    val matched = tmdbMovies.map { tm ->
        async {
            matchTmdbMovie(tm, profileId, hiddenSet)
        }
    }.awaitAll().filterNotNull()

    val seen = HashSet<Int>()
    val result = ArrayList<MatchedTmdbMovie>(needed)
    for (movie in matched) {
        // HashSet.add returns false for a localId already seen, so if two TMDB entries both match
        // local item 7, only the first is kept.
        if (!seen.add(movie.localId)) continue
        result.add(movie)
        if (result.size >= needed) break
    }
    result
}
