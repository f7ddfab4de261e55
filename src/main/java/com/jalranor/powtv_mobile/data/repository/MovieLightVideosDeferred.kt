/*
 * Wraps one videos request for the movie in the given language. The raw Retrofit response is
 * returned, leaving status checks to the caller.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbVideosResponse
import retrofit2.Response

class MovieLightVideosDeferred(
    private val repository: TmdbRepository,
    private val movieId: Int,
    private val apiKey: String,
    private val lang: String
) {
    suspend operator fun invoke(): Response<TmdbVideosResponse> = repository.api.getMovieVideos(
        movieId = movieId,
        apiKey = apiKey,
        language = lang
    )
}
