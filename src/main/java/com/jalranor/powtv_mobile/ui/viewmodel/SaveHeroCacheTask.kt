/*
 * Saves up to 10 matched movies or series from each of four lists as Gson JSON text. Each list
 * goes to its own file, chosen by getHeroCacheFile from a kind key and the profileId.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.google.gson.Gson

class SaveHeroCacheTask(
    private val movies: List<MatchedTmdbMovie>?,
    private val viewModel: HomeViewModel,
    private val profileId: String?,
    private val series: List<MatchedTmdbTv>?,
    private val featuredMovies: List<MatchedTmdbMovie>?,
    private val featuredSeries: List<MatchedTmdbTv>?
) {
    /**
     * A null or empty list leaves its file as it was. One exception stops all later writes and is
     * only printed.
     */
    operator fun invoke() {
        try {
            if (!movies.isNullOrEmpty()) {
                val f = viewModel.getHeroCacheFile("movies", profileId)
                // take(10) cuts, for example, 25 movies down to the first 10.
                val json = Gson().toJson(movies.take(10))
                f.writeText(json)
            }
            if (!series.isNullOrEmpty()) {
                val f = viewModel.getHeroCacheFile("series", profileId)
                val json = Gson().toJson(series.take(10))
                f.writeText(json)
            }
            if (!featuredMovies.isNullOrEmpty()) {
                val f = viewModel.getHeroCacheFile("featured_movies", profileId)
                val json = Gson().toJson(featuredMovies.take(10))
                f.writeText(json)
            }
            if (!featuredSeries.isNullOrEmpty()) {
                val f = viewModel.getHeroCacheFile("featured_series", profileId)
                val json = Gson().toJson(featuredSeries.take(10))
                f.writeText(json)
            }
        } catch (e: Exception) { e.printStackTrace() }
    }
}
