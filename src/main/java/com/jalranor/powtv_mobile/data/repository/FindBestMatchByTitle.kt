package com.jalranor.powtv_mobile.data.repository

import android.util.Log
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType

/**
 * Trouve la meilleure correspondance dans la playlist IPTV pour un titre TMDB.
 *
 * Si un identifiant TMDB est fourni, les candidats portant cet identifiant sont
 * retenus en priorité ; le choix final est délégué au matcher.
 */
internal suspend fun PlaylistRepository.findBestMatchByTitle(
    profileId: String?,
    type: StreamType,
    title: String,
    tmdbId: Int?,
    preferLanguage: String,
    year: Int?,
    strictYear: Boolean,
): PlaylistItem? {
    val profile = profileId ?: getProfileId()
    // Only the first 250 search candidates are considered.
    val candidates = searchCandidates(type, title, 250, profile)
    val scoped = if (tmdbId != null) {
        // Inside this fallback no candidate carries tmdbId, so only untagged candidates survive;
        // those tagged with another id are dropped.
        candidates.filter { it.tmdbId == tmdbId }.ifEmpty {
            // Aucun candidat avec cet identifiant : on garde aussi ceux sans identifiant.
            candidates.filter { it.tmdbId == null || it.tmdbId == tmdbId }
        }
    } else {
        candidates
    }
    val match = matcher.pickBestCandidate(
        title = title,
        candidates = scoped,
        preferLanguage = preferLanguage,
        year = year,
        strictYearMatch = strictYear,
    )
    // The budget caps miss logging; once it reaches zero, later misses are silent.
    if (match == null && matchMissLogBudget > 0) {
        matchMissLogBudget -= 1
        Log.i(
            "HomeMatch",
            "MISS type=$type title=\"$title\" year=$year candidats=${scoped.size} pid=${profile.take(8)}",
        )
    }
    return match
}
