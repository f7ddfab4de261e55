/*
 * Fills the cross-profile alternate list by searching up to ten title variants across profiles and
 * dropping hits from the active profile. The remaining pool goes through coherentByTmdb, and each
 * item is then labelled with its profile's name, keeping 20. The active profile and the profile
 * list are each read once from sessionRepository flows.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import kotlinx.coroutines.flow.first

/** Searches alternates across other imported profiles. */
internal suspend fun DetailsViewModel.refreshCrossProfileAlternatesSearch(
    current: PlaylistItem,
    resolvedTmdbId: Int?,
    titleCandidates: List<String>,
    year: Int?,
) {
    // This id, not the getAppLang() value, decides which hits are excluded below.
    val activeProfileId = sessionRepository.activeProfile.first()?.id
    val activeProfileLangId = getAppLang()
    val byLocalId = LinkedHashMap<Int, PlaylistItem>()

    val variants = (listOf(cleanDisplayTitle(current.name)) + titleCandidates)
        .distinct()
        .take(10)
    for ((index, variant) in variants.withIndex()) {
        // Variants 0–5 always run; from the seventh on, 30 collected sources end the loop.
        if (index >= 6 && byLocalId.size >= 30) break
        val list = repository.findAlternateSourcesAcrossProfiles(
            current.streamType,
            variant,
            current.localId,
            activeProfileLangId,
            year,
            30,
        )
        for (item in list) {
            // With no active profile, this id is null and no hit is skipped.
            if (item.profileId == activeProfileId) continue
            byLocalId.putIfAbsent(item.localId, item)
        }
    }

    val ranked = coherentByTmdb(
        byLocalId.values.toList(),
        resolvedTmdbId ?: current.tmdbId,
    )

    val profiles = sessionRepository.profiles.first()
    // If two profiles share an id, the last one wins.
    val nameById = profiles.associateBy { it.id }
    _crossProfileAlternates.value = ranked
        .mapNotNull { item ->
            val pid = item.profileId.takeIf { it.isNotEmpty() }
            val pname = pid?.let { nameById[it]?.name }
            // Items with an empty profileId or an id matching no known profile are dropped, so the
            // 20-item cap counts only labelled items.
            if (pid != null && pname != null) {
                DetailsViewModel.CrossProfileAlternate(
                    item = item,
                    profileName = pname,
                    profileId = pid,
                )
            } else {
                null
            }
        }
        .take(20)
}
