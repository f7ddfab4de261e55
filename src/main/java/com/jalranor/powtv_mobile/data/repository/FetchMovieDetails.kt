/*
 * Passes the movie id, key and language straight to the api's details call and returns the
 * Retrofit response without checking success.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbMovieDetails
import retrofit2.Response

internal suspend fun TmdbRepository.fetchMovieDetails(movieId: Int, apiKey: String, lang: String): Response<TmdbMovieDetails> {
    return api.getMovieDetails(movieId, apiKey, lang)
}
