package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Get all items for a category with caching.
 */
suspend fun PlaylistRepository.getItems(
    profileId: String? = null,
    type: StreamType,
    category: String
): List<PlaylistItem> = withContext(Dispatchers.IO) {
    val effectiveProfileId = profileId ?: getProfileId()
    // The profile is part of the key, so different profiles never share cached lists.
    val cacheKey = Triple(type, category, effectiveProfileId)
    
    // In-memory cache
    allItemsCache[cacheKey]?.let { return@withContext it }
    
    // Database query with appropriate ordering
    val items = if (category != "All") {
        // Only LIVE items use the ordered queries, whether or not a category is given.
        if (type == StreamType.LIVE) {
            playlistDao.getAllItemsByTypeAndGroupOrdered(type, category, effectiveProfileId)
        } else {
            playlistDao.getAllItemsByTypeAndGroup(type, category, effectiveProfileId)
        }
    } else {
        if (type != StreamType.LIVE) {
            playlistDao.getAllItemsByType(type, effectiveProfileId)
        } else {
            playlistDao.getAllItemsByTypeOrdered(type, effectiveProfileId)
        }
    }
    
    // An empty result is cached too, so the query is not repeated for that key.
    allItemsCache[cacheKey] = items
    items
}
