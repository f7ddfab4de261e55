package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.StreamType

/** True when every stream type has its categories and "All" first page cached and the last preload is under ten minutes old. */
suspend fun PlaylistRepository.hasUsableWarmCache(profileId: String? = null): Boolean {
    val now = System.currentTimeMillis()
    val pid = profileId ?: getProfileId()
    // A type is warm only with more than one cached category; a missing or single-entry list fails
    // it.
    val warmCategories =
        listOf(StreamType.LIVE, StreamType.MOVIE, StreamType.SERIES).all { type ->
            (categoryCache[type to pid]?.size ?: 0) > 1
        }
    val warmAllFirstPages =
        listOf(StreamType.LIVE, StreamType.MOVIE, StreamType.SERIES).all { type ->
            firstPageCache.containsKey(Triple(type, "All", pid))
        }
    // 600_000 ms is ten minutes, and all three checks must pass.
    return warmCategories &&
        warmAllFirstPages &&
        (now - lastPreloadTimeMs <
            600_000L)
}
