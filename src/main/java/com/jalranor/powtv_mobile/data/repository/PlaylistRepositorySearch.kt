package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType

suspend fun PlaylistRepository.search(
    query: String,
    type: StreamType? = null,
    limit: Int = 50
): List<PlaylistItem> {
    // Blank or whitespace-only queries skip the DAO and return an empty list.
    if (query.isBlank()) return emptyList()
    val pid = getProfileId()
    // A null type searches every type.
    return if (type == null) {
        playlistDao.searchAll(query = query, limit = limit, profileId = pid)
    } else {
        playlistDao.searchByType(type = type, query = query, limit = limit, profileId = pid)
    }
}
