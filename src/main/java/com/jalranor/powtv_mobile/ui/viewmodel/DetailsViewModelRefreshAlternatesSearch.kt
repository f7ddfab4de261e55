/*
 * Builds the same-profile alternate list for a playlist item: it gathers repository matches for up
 * to 14 title variants, tops them up with single best matches per title candidate, filters the
 * pool through coherentByTmdb and keeps 20. It then passes the same year and TMDB id to
 * refreshCrossProfileAlternates.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem

/** Searches same-profile candidates, then cross-profile candidates. */
internal suspend fun DetailsViewModel.refreshAlternatesSearch(
    current: PlaylistItem,
    resolvedTmdbId: Int?,
    titleCandidates: List<String>,
) {
    val year = extractYear(current.releaseDate ?: current.name)
    val activeProfileId = getAppLang()

    // Keyed by localId, so the first hit for a source is kept and later variants cannot duplicate
    // or replace it.
    val byLocalId = LinkedHashMap<Int, PlaylistItem>()
    val variants = (listOf(cleanDisplayTitle(current.name)) + titleCandidates)
        .distinct()
        .take(14)

    for ((index, variant) in variants.withIndex()) {
        // Variants 0–7 always run; from the ninth on, 24 collected sources end the loop.
        if (index >= 8 && byLocalId.size >= 24) break
        val list = repository.findAlternateSources(current.streamType, variant, current.localId, activeProfileId, year, 20)
        for (item in list) {
            byLocalId.putIfAbsent(item.localId, item)
        }
    }

    for (variant in titleCandidates.distinct().take(12)) {
        if (byLocalId.size >= 24) break
        val fb = repository.findBestMatchByTitle(current.streamType, variant, activeProfileId, year, tmdbId = resolvedTmdbId ?: current.tmdbId)
        // Adds at most one source per candidate and never the current item.
        if (fb != null && fb.localId != current.localId) {
            byLocalId.putIfAbsent(fb.localId, fb)
        }
    }

    // A TMDB id resolved for this screen takes precedence over the item's own.
    _alternateSources.value = coherentByTmdb(
        byLocalId.values.toList(),
        resolvedTmdbId ?: current.tmdbId
    ).take(20)

    refreshCrossProfileAlternates(
        current = current,
        titleCandidates = titleCandidates,
        year = year,
        resolvedTmdbId = resolvedTmdbId ?: current.tmdbId,
    )

}
