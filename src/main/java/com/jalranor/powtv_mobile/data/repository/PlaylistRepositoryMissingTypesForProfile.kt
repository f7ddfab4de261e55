package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.StreamType

/** Enabled stream types that have no rows yet for [profileId]. */
suspend fun PlaylistRepository.missingTypesForProfile(
    showLive: Boolean,
    profileId: String,
    showVod: Boolean,
    showSeries: Boolean
): List<StreamType> {
    // Types are added in LIVE, MOVIE, SERIES order; a disabled type is never counted and never
    // reported, even if it has no rows.
    val missing = mutableListOf<StreamType>()
    if (showLive && playlistDao.countItemsByType(StreamType.LIVE, profileId) == 0) {
        missing.add(StreamType.LIVE)
    }
    if (showVod && playlistDao.countItemsByType(StreamType.MOVIE, profileId) == 0) {
        missing.add(StreamType.MOVIE)
    }
    if (showSeries && playlistDao.countItemsByType(StreamType.SERIES, profileId) == 0) {
        missing.add(StreamType.SERIES)
    }
    return missing
}
