/*
 * Loads a show's rating, cast, similar shows and videos with four concurrent requests in one
 * coroutine scope, then packs them into a TmdbTvLightBundle. A failed credits or similar request
 * throws, which cancels the other requests, while failed details or videos calls only give a null
 * rating or an empty list.
 */
package com.jalranor.powtv_mobile.data.repository

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun fetchTvLightBundle(repository: TmdbRepository, tvId: Int, apiKey: String, lang: String): TmdbTvLightBundle = coroutineScope {
    // Details always use en-US rather than lang, and only the vote average is kept.
    val dAsync = async { repository.api.getTvDetails(tvId, apiKey, "en-US") }
    val cAsync = async { repository.tvLightCreditsFetch(tvId, apiKey, lang) }
    val sAsync = async { repository.api.getSimilarTv(tvId, apiKey, lang) }
    val vAsync = async { repository.api.getTvVideos(tvId, apiKey, lang) }
    val dResp = dAsync.await()
    val voteAverage = if (dResp.isSuccessful) dResp.body()?.voteAverage else null
    val cResp = cAsync.await()
    if (!cResp.isSuccessful) throw IllegalStateException("TMDB credits error: ${cResp.code()}")
    val sResp = sAsync.await()
    if (!sResp.isSuccessful) throw IllegalStateException("TMDB similar error: ${sResp.code()}")
    val vResp = vAsync.await()
    val cast = cResp.body()?.cast ?: emptyList()
    val similar = sResp.body()?.results ?: emptyList()
    val videos = vResp.body()?.results ?: emptyList()
    TmdbTvLightBundle(voteAverage, cast, similar, videos)
}
