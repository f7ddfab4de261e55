/*
 * Fetches a TV show's overview in the requested language and returns it when the call succeeds and
 * the text is not blank; otherwise it makes at most one more request in English.
 */
package com.jalranor.powtv_mobile.data.repository

suspend fun TmdbRepository.fetchTvOverview(tvId: Int, apiKey: String, lang: String): String? {
    val response = api.getTvDetails(tvId = tvId, apiKey = apiKey, language = lang)
    val primary = if (response.isSuccessful) response.body()?.overview?.takeIf { it.isNotBlank() } else null
    if (primary != null) return primary
    // No usable overview in the requested language: retry once in English
    if (lang == "en-US") return null
    val fallback = api.getTvDetails(tvId = tvId, apiKey = apiKey, language = "en-US")
    return if (fallback.isSuccessful) fallback.body()?.overview?.takeIf { it.isNotBlank() } else null
}
