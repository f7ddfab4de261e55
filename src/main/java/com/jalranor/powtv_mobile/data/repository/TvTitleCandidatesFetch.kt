/*
 * Collects a show's translated names, pairing each trimmed, non-blank name with its language code,
 * or an empty string when none is given, then passes them with the fallback to
 * orderTitlesByLanguage.
 */
package com.jalranor.powtv_mobile.data.repository

suspend fun TmdbRepository.fetchTvTitleCandidates(tvId: Int, apiKey: String, fallback: String?): List<String> {
    val response = api.getTvTranslations(tvId = tvId, apiKey = apiKey)
    // On failure the result is only the fallback, or an empty list when fallback is null.
    if (!response.isSuccessful) return listOfNotNull(fallback).distinct()
    val items = response.body()?.translations.orEmpty()
        .mapNotNull { tr ->
            val raw = tr.data?.name?.trim()?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            (tr.iso6391.orEmpty()) to raw
        }
    return orderTitlesByLanguage(fallback, items)
}
