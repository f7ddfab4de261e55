package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.TmdbTv
import com.jalranor.powtv_mobile.data.model.TmdbTvSearchResponse
import retrofit2.Response

/**
 * Results are deduplicated by id before scoring because the same show comes back across languages
 * and variants.
 */
internal suspend fun TmdbRepository.findTvCandidate(title: String, apiKey: String, year: Int?): TmdbTv? {
    // uiLanguage is searched first, and distinct stops it being searched twice.
    val langs = (listOf(uiLanguage) + listOf("en-US", "fr-FR", "tr-TR", "es-ES", "de-DE", "it-IT")).distinct()
    val variants = buildQueryVariants(title)
    val candidates = mutableListOf<TmdbTv>()

    fun add(response: Response<TmdbTvSearchResponse>) {
        // Failed responses and null bodies add nothing and raise no error.
        if (response.isSuccessful) candidates.addAll(response.body()?.results.orEmpty())
    }

    // Searches every query variant in every language until 40 candidates are collected.
    for (variant in variants) {
        if (candidates.size >= 40) break
        for (lang in langs) {
            // The cap is checked before each request, so one page can push past 40.
            if (candidates.size >= 40) break
            add(api.searchTv(apiKey, variant, year, lang))
            // Nothing found with the year yet: retry the same query without it.
            if (year != null && candidates.isEmpty()) add(api.searchTv(apiKey, variant, null, lang))
        }
    }

    return pickBestTvCandidate(variants.firstOrNull().orEmpty(), year, candidates.distinctBy { it.id })
}
