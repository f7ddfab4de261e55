/*
 * Builds a movie's light bundle by starting four TMDB requests at the same time in one coroutine
 * scope, then combining their results. If the details call fails, the rating is null. If the
 * credits or similar call fails, an exception is thrown, and the scope cancels the requests still
 * running.
 */
package com.jalranor.powtv_mobile.data.repository

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/** TMDB movie light bundle for cast/similar/trailers. */
suspend fun movieLightBundle(
    repository: TmdbRepository,
    movieId: Int,
    apiKey: String,
    lang: String
): TmdbMovieLightBundle = coroutineScope {
    // Run every endpoint in parallel: details (source of voteAverage) plus the
    // credits/similar/videos requests.
    val detailsAsync = async { repository.api.getMovieDetails(movieId, apiKey) }
    val creditsAsync = async { repository.api.getMovieCredits(movieId, apiKey, lang) }
    val similarAsync = async { repository.api.getSimilarMovies(movieId, apiKey, lang) }
    val videosAsync = async { repository.api.getMovieVideos(movieId, apiKey, lang) }

    // Details is requested without lang because only voteAverage is read from it.
    val tmdbVote = detailsAsync.await().takeIf { it.isSuccessful }?.body()?.voteAverage
    val creditsResp = creditsAsync.await()
    if (!creditsResp.isSuccessful) error("TMDB credits error: ${creditsResp.code()}")
    val similarResp = similarAsync.await()
    if (!similarResp.isSuccessful) error("TMDB similar error: ${similarResp.code()}")
    // A missing videos body gives an empty list below.
    val videosBody = videosAsync.await().body()

    TmdbMovieLightBundle(
        rating = tmdbVote,
        cast = creditsResp.body()?.cast ?: emptyList(),
        similar = similarResp.body()?.results ?: emptyList(),
        videos = videosBody?.results ?: emptyList()
    )
}
