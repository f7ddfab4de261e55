/*
 * Passes the movie id, key and language straight to the api's videos call and returns the Retrofit
 * response without checking success.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbVideosResponse
import retrofit2.Response

internal suspend fun TmdbRepository.fetchMovieVideos(movieId: Int, apiKey: String, lang: String): Response<TmdbVideosResponse> {
    return api.getMovieVideos(movieId, apiKey, lang)
}
