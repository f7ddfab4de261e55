package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Get limited items for a category.
 */
suspend fun PlaylistRepository.getItemsLimited(
    profileId: String? = null,
    category: String,
    limit: Int,
    type: StreamType
): List<PlaylistItem> = withContext(Dispatchers.IO) {
    val effectiveProfileId = profileId ?: getProfileId()
    
    // Check first page cache
    if (category == "All" && limit <= 60) {
        // Used only for "All" with limit up to 60, and only if it holds at least limit items.
        // Otherwise the database is queried, and that result is not cached here.
        val cached = firstPageCache[Triple(type, "All", effectiveProfileId)]
        if (cached != null && cached.size >= limit) {
            return@withContext cached.take(limit)
        }
    }
    
    // As in getItems, LIVE uses the ordered queries.
    if (category == "All") {
        if (type == StreamType.LIVE) {
            playlistDao.getItemsByTypeOrdered(type, limit, effectiveProfileId)
        } else {
            playlistDao.getItemsByType(type, limit, effectiveProfileId)
        }
    } else {
        if (type == StreamType.LIVE) {
            playlistDao.getItemsByTypeAndGroupOrdered(type, category, limit, effectiveProfileId)
        } else {
            playlistDao.getItemsByTypeAndGroup(type, category, limit, effectiveProfileId)
        }
    }
}
