package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType

suspend fun PlaylistRepository.getRecentlyAdded(
    profileId: String?,
    type: StreamType,
    limit: Int
): List<PlaylistItem> {
    // A null profileId falls back to getProfileId(); limit goes unchanged to the DAO.
    val resolved = profileId ?: getProfileId()
    return playlistDao.getRecentByType(type, limit, resolved)
}
