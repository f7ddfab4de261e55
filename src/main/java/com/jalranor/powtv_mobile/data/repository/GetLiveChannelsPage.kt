package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType

suspend fun PlaylistRepository.getLiveChannelsPage(
    hiddenGroups: Set<String>,
    limit: Int,
    offset: Int,
    profileId: String
): List<PlaylistItem> {
    // An empty hidden set uses the plain query; otherwise the groups go, as a list, to the
    // Excluding query.
    return if (hiddenGroups.isEmpty()) {
        playlistDao.getItemsByTypeOrderedAscPaginated(StreamType.LIVE, limit, offset, profileId)
    } else {
        playlistDao.getItemsByTypeOrderedAscPaginatedExcluding(
            StreamType.LIVE, hiddenGroups.toList(), limit, offset, profileId
        )
    }
}
