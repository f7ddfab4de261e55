package com.jalranor.powtv_mobile.data.repository

import kotlinx.coroutines.flow.FlowCollector

/**
 * Clears the repository's caches and preload state, then starts preloading
 * again when a non-empty id arrives.
 */
internal class CacheResetCollector(
    private val repository: PlaylistRepository
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        repository.categoryCache.clear()
        repository.firstPageCache.clear()
        repository.allItemsCache.clear()
        repository.lastPreloadTimeMs = 0
        repository.preloadJobs.clear()
        // Caches are cleared on every emission, so a null or empty id leaves them empty with no
        // preload started.
        if (!value.isNullOrEmpty()) {
            repository.getOrStartPreloadJob(value)
        }
    }
}
