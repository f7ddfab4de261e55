package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.StreamType

/**
 * Ensures categories + the "All" first page are warm for every stream type.
 * If the cache is present but stale, a refresh is started and only awaited when [waitForRefreshOnStale] is set.
 */
suspend fun PlaylistRepository.preloadCategoriesAndFirstPage(
    profileId: String? = null,
    force: Boolean = false,
    waitForRefreshOnStale: Boolean = true
) {
    val now = System.currentTimeMillis()
    val pid = profileId ?: getProfileId()
    val types = listOf(StreamType.LIVE, StreamType.MOVIE, StreamType.SERIES)
    val warmCategories = types.all { type ->
        (categoryCache[type to pid]?.size ?: 0) > 1
    }
    val warmAllFirstPages = types.all { type ->
        firstPageCache.containsKey(Triple(type, "All", pid))
    }
    val notExpired = (now - lastPreloadTimeMs) < 600_000L

    // Warm and under ten minutes old: return without work unless forced.
    if (warmCategories && warmAllFirstPages && notExpired && !force) return

    // Warm but stale: start or join a refresh; passing false for waitForRefreshOnStale returns at
    // once, before it finishes.
    if (warmCategories && warmAllFirstPages && !notExpired && !force) {
        val inFlight = getOrStartPreloadJob(pid)
        if (waitForRefreshOnStale) {
            inFlight.await()
        }
        return
    }

    // A cold cache or force always waits for the job.
    getOrStartPreloadJob(pid).await()
}
