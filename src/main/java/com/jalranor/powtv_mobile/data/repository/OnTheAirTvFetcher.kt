/*
 * Fetches on-the-air TV shows through the repository's api, using the stored key and language.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbTv

internal class OnTheAirTvFetcher(
    private val repository: TmdbRepository,
    private val apiKey: String,
    private val lang: String,
) {
    suspend fun fetch(): List<TmdbTv> {
        val response = repository.api.getOnTheAirTv(apiKey, lang)
        // Any non-2xx status throws, with the HTTP code in the message.
        if (!response.isSuccessful) throw IllegalStateException("TMDB on the air error: ${response.code()}")
        // A null body or null results list gives an empty list.
        return response.body()?.results.orEmpty()
    }
}
