/*
 * Wraps one similar-movies request for the movie in the given language. It hands back the raw
 * Retrofit response without checking its status.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbSimilarMoviesResponse
import retrofit2.Response

class MovieLightSimilarDeferred(
    private val repository: TmdbRepository,
    private val movieId: Int,
    private val apiKey: String,
    private val lang: String
) {
    suspend operator fun invoke(): Response<TmdbSimilarMoviesResponse> = repository.api.getSimilarMovies(
        movieId = movieId,
        apiKey = apiKey,
        language = lang
    )
}
