/*
 * Loads one movie's details, cast, similar titles and videos by starting all four requests at
 * once, then awaiting them in order and merging the bodies into a TmdbMovieBundle. Details,
 * credits and similar responses must succeed. Videos only contribute whatever body arrives.
 */
package com.jalranor.powtv_mobile.data.repository

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class MovieBundleLoader(
    private val lang: String,
    private val repository: TmdbRepository,
    private val movieId: Int,
    private val apiKey: String
) {
    suspend operator fun invoke(): TmdbMovieBundle = coroutineScope {
        // All four calls start before any await, so the total wait is about the slowest call. A
        // throw below cancels the remaining calls through coroutineScope.
        val detailsDeferred = async { repository.api.getMovieDetails(movieId, apiKey, lang) }
        val creditsDeferred = async { repository.api.getMovieCredits(movieId, apiKey, lang) }
        val similarDeferred = async { repository.api.getSimilarMovies(movieId, apiKey, lang) }
        val videosDeferred = async { repository.api.getMovieVideos(movieId, apiKey, lang) }
        val detailsResponse = detailsDeferred.await()
        // A null body counts as failure here, because details are the one part the bundle has no
        // empty default for.
        if (!detailsResponse.isSuccessful || detailsResponse.body() == null) {
            throw IllegalStateException("TMDB details error: ${detailsResponse.code()}")
        }
        val details = detailsResponse.body()!!
        // Localized details without an overview are replaced by the English ones when available
        val resolvedDetails = if (!details.overview.isNullOrBlank() || lang == "en-US") {
            details
        } else {
            // This extra call runs only after the localized one has returned. For example, lang
            // "fr-FR" with a blank overview triggers it. A null fallback body keeps the localized
            // details.
            repository.api.getMovieDetails(movieId, apiKey, "en-US").body() ?: details
        }
        val creditsResponse = creditsDeferred.await()
        if (!creditsResponse.isSuccessful) {
            throw IllegalStateException("TMDB credits error: ${creditsResponse.code()}")
        }
        val similarResponse = similarDeferred.await()
        if (!similarResponse.isSuccessful) {
            throw IllegalStateException("TMDB similar error: ${similarResponse.code()}")
        }
        val videosResponse = videosDeferred.await()
        // Video status is not checked, so a failed or bodiless response yields an empty list.
        val videos = videosResponse.body()?.results.orEmpty()
        TmdbMovieBundle(
            details = resolvedDetails,
            cast = creditsResponse.body()?.cast.orEmpty(),
            similar = similarResponse.body()?.results.orEmpty(),
            videos = videos
        )
    }
}
