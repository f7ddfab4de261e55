/*
 * Loads one season's details from TMDB; a non-successful response throws IllegalStateException
 * carrying the HTTP code, and a null body fails at the !! assertion.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbSeasonDetails

suspend fun TmdbRepository.fetchTvSeasonDetails(tvId: Int, seasonNumber: Int, apiKey: String, lang: String): TmdbSeasonDetails {
    val response = api.getTvSeasonDetails(tvId = tvId, seasonNumber = seasonNumber, apiKey = apiKey, language = lang)
    if (!response.isSuccessful) error("TMDB season error: ${response.code()}")
    return response.body()!!
}
