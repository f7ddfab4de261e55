package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem

/**
 * Excludes the item itself and asks for at most 20 matches. The TMDb filter runs afterwards, so
 * fewer than 20 may remain.
 */
internal suspend fun DetailsViewModel.refreshAlternateSources(current: PlaylistItem) {
    // Year from the release date, falling back to the name.
    val year = extractYear(current.releaseDate ?: current.name)
    val displayTitle = cleanDisplayTitle(current.name)
    // Keep only the alternate sources coherent with the item's TMDb id.
    _alternateSources.value = coherentByTmdb(
        repository.findAlternateSources(
            type = current.streamType,
            titleOrName = displayTitle,
            excludeLocalId = current.localId,
            preferLanguage = getAppLang(),
            year = year,
            limit = 20
        ),
        current.tmdbId
    )
    // Also look up alternates for the same title in other profiles.
    refreshCrossProfileAlternates(
        current = current,
        titleCandidates = listOf(displayTitle),
        year = year,
        resolvedTmdbId = current.tmdbId,
    )
}
