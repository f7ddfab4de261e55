package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.PlaylistItem

suspend fun PlaylistRepository.toggleFavorite(item: PlaylistItem) {
    // The database row, the cached item and the favourite set all receive this flipped value.
    val newStatus = !item.isFavorite
    playlistDao.updateFavoriteStatus(item.localId, newStatus)
    patchCachedItem(item.localId) { cached ->
        cached.copy(isFavorite = newStatus)
    }
    val scopeUser = currentUserScope()
    val key = favSetKey(scopeUser)
    updateProfileSet(key, item.localId, newStatus)
}
