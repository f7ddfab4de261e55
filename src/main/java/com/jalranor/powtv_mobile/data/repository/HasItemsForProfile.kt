/*
 * Reports whether a profile has stored playlist items; missing ids mean none.
 */
package com.jalranor.powtv_mobile.data.repository

suspend fun PlaylistRepository.hasItemsForProfile(profileId: String?): Boolean {
    // Null or blank ids skip the item count query entirely.
    if (profileId.isNullOrBlank()) return false
    return playlistDao.countItems(profileId) > 0
}
