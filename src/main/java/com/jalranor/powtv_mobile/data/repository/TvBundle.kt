/*
 * Fetches a show's details, credits, similar shows and videos concurrently in one coroutine scope
 * and merges them into a TmdbTvBundle; failed details, credits or similar responses throw, while
 * failed videos become an empty list.
 */
package com.jalranor.powtv_mobile.data.repository

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun TmdbRepository.getTvBundle(lang: String, tvId: Int, apiKey: String): TmdbTvBundle = coroutineScope {
    val det = async { api.getTvDetails(tvId, apiKey, lang) }
    val cr = async { api.getTvCredits(tvId, apiKey, lang) }
    val sim = async { api.getSimilarTv(tvId, apiKey, lang) }
    val vid = async { api.getTvVideos(tvId, apiKey, lang) }
    // Throwing here ends the scope, which cancels the three requests still running.
    val d = det.await()
    if (!d.isSuccessful || d.body() == null)
        throw IllegalStateException("TMDB details error: ${d.code()}")
    val primaryDet = d.body()!!
    // Fall back to the English details when the localized overview is missing
    val finalDetails = if (primaryDet.overview.isNullOrBlank() && lang != "en-US") {
        // An extra sequential request; a null body keeps the localized details.
        api.getTvDetails(tvId, apiKey, "en-US").body() ?: primaryDet
    } else primaryDet
    val c = cr.await()
    if (!c.isSuccessful) throw IllegalStateException("TMDB credits error: ${c.code()}")
    val s = sim.await()
    if (!s.isSuccessful) throw IllegalStateException("TMDB similar error: ${s.code()}")
    val v = vid.await()
    TmdbTvBundle(
        details = finalDetails,
        cast = c.body()?.cast ?: emptyList(),
        similar = s.body()?.results ?: emptyList(),
        videos = v.body()?.results ?: emptyList()
    )
}
