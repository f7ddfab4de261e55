package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Get items by TMDB IDs while preserving the provided order.
 */
suspend fun PlaylistRepository.getItemsByTmdbIds(
    tmdbIds: List<Int>,
    profileId: String? = null,
    type: StreamType
): List<PlaylistItem> = withContext(Dispatchers.IO) {
    if (tmdbIds.isEmpty()) return@withContext emptyList()
    val effectiveProfileId = profileId ?: getProfileId()
    val items = playlistDao.getItemsByTmdbIds(effectiveProfileId, type, tmdbIds)
    // associateBy keeps the last item for each tmdbId, so duplicate matches collapse to one.
    val itemMap = items.associateBy { it.tmdbId }
    // Ids with no match are dropped. A repeated id yields the same item again, in input order.
    tmdbIds.mapNotNull { itemMap[it] }
}
