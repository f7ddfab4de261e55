/*
 * Passes the movie id, key and language straight to the api's similar-movies call and returns the
 * Retrofit response without checking success.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbSimilarMoviesResponse
import retrofit2.Response

internal suspend fun TmdbRepository.fetchSimilarMovies(movieId: Int, apiKey: String, lang: String): Response<TmdbSimilarMoviesResponse> {
    return api.getSimilarMovies(movieId, apiKey, lang)
}
