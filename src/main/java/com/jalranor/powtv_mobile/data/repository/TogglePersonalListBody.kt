package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.PlaylistItem

/**
 * Bascule l'état « liste perso » de [item] : inverse l'état courant, met à jour la ligne Room via
 * [PlaylistDao.updatePersonalList], le cache mémoire, et le set persistant par profil.
 */
internal suspend fun PlaylistRepository.togglePersonalListBody(item: PlaylistItem) {
    // The toggle starts from the caller's snapshot, not the stored row, so a stale item may write
    // back the value already stored.
    val newValue = !item.isPersonalList
    playlistDao.updatePersonalList(item.localId, newValue)
    patchCachedItem(item.localId) { it.copy(isPersonalList = newValue) }
    val scope = currentUserScope()
    val key = persoSetKey(scope)
    updateProfileSet(key, item.localId, newValue)
}
