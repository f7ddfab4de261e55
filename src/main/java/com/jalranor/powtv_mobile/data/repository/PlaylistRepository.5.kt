package com.jalranor.powtv_mobile.data.repository

import android.content.Context
import com.jalranor.powtv_mobile.data.local.PlaylistDao
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.Optional
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

@Singleton
class PlaylistRepository @Inject constructor(
    @param:ApplicationContext private val context: Context,
    internal val playlistDao: PlaylistDao,
    private val preloadScope: CoroutineScope
) {

    /**
     * One buffered slot with DROP_OLDEST means tryEmit never fails or suspends, and a burst of
     * changes reaches a slow collector as a single pending signal.
     */
    private val _playlistUpdateEvent = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Zero makes the next freshness check stale, so the next preload call runs a new preload.
     */
    private var lastPreloadTimeMs = 0L

    // Running preload jobs keyed by profile id
    private val preloadJobs = ConcurrentHashMap<String, Deferred<Unit>>()

    internal val categoryCache = ConcurrentHashMap<Pair<StreamType, String>, List<String>>()
    private val firstPageCache = ConcurrentHashMap<Triple<StreamType, String, String>, List<PlaylistItem>>()
    private val allItemsCache = ConcurrentHashMap<Triple<StreamType, String, String>, List<PlaylistItem>>()
    private val cacheCorrespondances = ConcurrentHashMap<String, Optional<PlaylistItem>>()

    /**
     * Replaces the matching item in every cached list instead of
     * wiping all caches.
     */
    private fun patchCachedItem(localId: Int, transform: (PlaylistItem) -> PlaylistItem) {
        // A list is written back only when it held the item, so lists without the item are not
        // replaced.
        fun patch(map: ConcurrentHashMap<Triple<StreamType, String, String>, List<PlaylistItem>>) {
            map.entries.forEach { (key, items) ->
                var changed = false
                val updated = items.map { item ->
                    if (item.localId == localId) { changed = true; transform(item) } else item
                }
                if (changed) map[key] = updated
            }
        }
        patch(allItemsCache)
        // categoryCache holds only group names, so a favourite change leaves it untouched.
        patch(firstPageCache)
    }

    fun clearCategoryCache() {
        categoryCache.clear()
        firstPageCache.clear()
        allItemsCache.clear()
        cacheCorrespondances.clear()
        // Resetting this makes the next preload call refresh, even inside the 24 hour window.
        lastPreloadTimeMs = 0L
        // Notify observers that the playlist data changed.
        _playlistUpdateEvent.tryEmit(Unit)
    }

    private fun categoryCacheFile(type: StreamType, profileId: String?) =
        File(context.cacheDir, "categories_${type}_${profileId}.json")

    suspend fun applyProfileFlags(scope: String, playlistId: String) {
        withContext(Dispatchers.IO) {
            // Re-apply the scope's stored favourites to the items of this playlist.
            val favoriteIds = readProfileSet(favSetKey(scope))
            playlistDao.applyFavoritesForPlaylist(playlistId, favoriteIds)
        }
    }

    suspend fun setFavorite(localId: Int, isFavorite: Boolean) = withContext(Dispatchers.IO) {
        // The database is written first and the caches are then patched to match it. Afterwards
        // the profile set records the change so applyProfileFlags can re-apply it later.
        playlistDao.updateFavoriteStatus(localId, isFavorite)
        // Patch only the cached entry for this item instead of wiping everything.
        patchCachedItem(localId) { it.copy(isFavorite = isFavorite) }
        // Favourites are stored per profile scope.
        val key = favSetKey(currentUserScope())
        updateProfileSet(key, localId, isFavorite)
    }

    // =========================================================================
    // GET CATEGORIES  —  list of group names for a type (fast, no items loaded)
    // =========================================================================

    suspend fun getCategories(
        type: StreamType,
        profileId: String? = null
    ): List<String> = withContext(Dispatchers.IO) {
        // A null profile shares the "" memory key with the empty profile id.
        val pid = profileId ?: ""

        // 1. Memory cache
        categoryCache[Pair(type, pid)]?.let { return@withContext it }

        // 2. Disk cache
        val diskFile = categoryCacheFile(type, profileId)
        if (diskFile.exists()) {
            try {
                val cats = Json.decodeFromString<List<String>>(diskFile.readText())
                categoryCache[Pair(type, pid)] = cats
                return@withContext cats
            } catch (_: Exception) { /* corrupt file – fall through to DB */ }
        }

        // 3. Compute from DB
        val groups = playlistDao.getDistinctGroupsByType(type, profileId)
        // "All" is prepended only when groups exist. An empty result is still cached, so later
        // calls skip the DAO until the cache is cleared.
        val cats = if (groups.isEmpty()) emptyList() else listOf("All") + groups
        categoryCache[Pair(type, pid)] = cats
        cats
    }

    /**
     * Preloads the categories and the "All" category first page for every stream type
     * unless the caches are still fresh.
     */
    suspend fun preloadCategoriesAndFirstPage(
        profileId: String? = null,
        force: Boolean = false,
        waitForRefreshOnStale: Boolean = false
    ) = withContext(Dispatchers.IO) {
        val pid = profileId ?: ""
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day.
        val preloadTtlMs = 24 * 60 * 60 * 1000L
        val isCacheFresh =
            !force &&
                (System.currentTimeMillis() - lastPreloadTimeMs) < preloadTtlMs &&
                categoryCache.containsKey(Pair(StreamType.LIVE, pid)) &&
                categoryCache.containsKey(Pair(StreamType.MOVIE, pid)) &&
                categoryCache.containsKey(Pair(StreamType.SERIES, pid)) &&
                firstPageCache.containsKey(Triple(StreamType.LIVE, "All", pid)) &&
                firstPageCache.containsKey(Triple(StreamType.MOVIE, "All", pid)) &&
                firstPageCache.containsKey(Triple(StreamType.SERIES, "All", pid))
        if (isCacheFresh) return@withContext
        val job = getOrStartPreloadJob(pid)
        // Without waiting, this returns at once while the preload keeps running in preloadScope.
        if (waitForRefreshOnStale) {
            job.await()
        }
    }

    suspend fun hasUsableWarmCache(
        profileId: String? = null
    ): Boolean = withContext(Dispatchers.IO) {
        val pid = profileId ?: ""
        val hasCategories = listOf(StreamType.LIVE, StreamType.MOVIE, StreamType.SERIES).any { type ->
            val hasMemory = categoryCache[Pair(type, pid)]?.isNotEmpty() == true
            val hasDisk = categoryCacheFile(type, profileId).exists()
            hasMemory || hasDisk
        }
        // The checks run cheapest first: memory and file existence come before database counts.
        // One type with data is enough.
        if (hasCategories) return@withContext true
        val hasFirstPage = listOf(StreamType.LIVE, StreamType.MOVIE, StreamType.SERIES).any { type ->
            firstPageCache[Triple(type, "All", pid)]?.isNotEmpty() == true
        }
        if (hasFirstPage) return@withContext true
        playlistDao.getCountByType(StreamType.MOVIE, profileId) > 0 ||
            playlistDao.getCountByType(StreamType.SERIES, profileId) > 0 ||
            playlistDao.getLiveChannelsCount(profileId, null) > 0
    }

    // Reuses a still running preload for the profile, otherwise starts a new one.
    private fun getOrStartPreloadJob(pid: String): Deferred<Unit> {
        val existing = preloadJobs[pid]
        if (existing != null && existing.isActive) {
            return existing
        }
        // The job runs in preloadScope, not in the caller, so it outlives the caller. The finally
        // block drops the map entry whether it completes, fails or is cancelled.
        val deferred = preloadScope.async {
            try {
                performPreload(pid)
            } finally {
                preloadJobs.remove(pid)
            }
        }
        preloadJobs[pid] = deferred
        return deferred
    }

    private suspend fun performPreload(pid: String) {
        try {
            for (type in listOf(StreamType.LIVE, StreamType.MOVIE, StreamType.SERIES)) {
                val groups = playlistDao.getDistinctGroupsByType(type, pid)
                if (groups.isEmpty()) {
                    categoryCache.remove(Pair(type, pid))
                } else {
                    categoryCache[Pair(type, pid)] = listOf("All") + groups
                }
                // Only a full first page is kept in the cache.
                val firstPage = playlistDao.getItemsByTypeOrderedPaginated(type, 60, 0, pid)
                // A type with fewer than 60 items never gets a first-page entry, so isCacheFresh
                // stays false and every later call starts another preload.
                if (firstPage.size >= 60) {
                    firstPageCache[Triple(type, "All", pid)] = firstPage
                } else {
                    firstPageCache.remove(Triple(type, "All", pid))
                }
            }
            // The timestamp is set only after all three types succeed, so a failed preload leaves
            // the cache stale and the next call retries.
            lastPreloadTimeMs = System.currentTimeMillis()
        } catch (e: Exception) {
            // Errors are swallowed here, so awaiting callers complete normally even when the
            // preload fails.
            e.printStackTrace()
        }
    }

    // =========================================================================
    // LIVE TV – PAGINATED FETCH
    // =========================================================================

    suspend fun getLiveChannelsPage(
        profileId: String,
        hiddenGroups: Set<String>,
        offset: Int,
        limit: Int
    ): List<PlaylistItem> = withContext(Dispatchers.IO) {
        // The DAO takes limit before offset, the reverse of this method's parameters.
        playlistDao.getLiveChannelsPaginated(hiddenGroups, limit, offset, profileId)
    }

    // =========================================================================
    // GROUP FILTER – paginated DAO query per group
    // =========================================================================

    suspend fun getLiveChannelsByGroupPage(
        profileId: String,
        group: String,
        offset: Int,
        limit: Int
    ): List<PlaylistItem> = withContext(Dispatchers.IO) {
        playlistDao.getItemsByTypeAndGroupOrderedAscPaginated(StreamType.LIVE, group, limit, offset, profileId)
    }

}
