/*
 * Fetches movie details with the language fixed to en-US, whatever language other requests use.
 * The raw Retrofit response is returned unchecked.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbMovieDetails
import retrofit2.Response

class MovieLightDetailsDeferred(
    private val repository: TmdbRepository,
    private val movieId: Int,
    private val apiKey: String
) {
    suspend operator fun invoke(): Response<TmdbMovieDetails> = repository.api.getMovieDetails(
        movieId = movieId,
        apiKey = apiKey,
        language = "en-US"
    )
}
