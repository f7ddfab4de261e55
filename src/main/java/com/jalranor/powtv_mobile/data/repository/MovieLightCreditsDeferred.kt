/*
 * Wraps one credits request for the movie in the given language. It returns the raw Retrofit
 * response, so the caller decides how to handle failures.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbCreditsResponse
import retrofit2.Response

class MovieLightCreditsDeferred(
    private val repository: TmdbRepository,
    private val movieId: Int,
    private val apiKey: String,
    private val lang: String
) {
    suspend operator fun invoke(): Response<TmdbCreditsResponse> = repository.api.getMovieCredits(
        movieId = movieId,
        apiKey = apiKey,
        language = lang
    )
}
