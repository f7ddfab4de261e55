package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Get items by a list of IDs.
 */
suspend fun PlaylistRepository.getItemsByIds(ids: List<Int>): List<PlaylistItem> = withContext(Dispatchers.IO) {
    // Returns early without calling the DAO when there are no ids.
    if (ids.isEmpty()) return@withContext emptyList()
    playlistDao.getItemsByIds(ids)
}
