/*
 * Passes the movie id, key and language straight to the api's credits call and returns the
 * Retrofit response without checking success.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbCreditsResponse
import retrofit2.Response

internal suspend fun TmdbRepository.fetchMovieCredits(movieId: Int, apiKey: String, lang: String): Response<TmdbCreditsResponse> {
    return api.getMovieCredits(movieId, apiKey, lang)
}
