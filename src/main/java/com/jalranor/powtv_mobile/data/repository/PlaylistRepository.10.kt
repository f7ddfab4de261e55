package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.local.PlaylistDao
import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.model.XtreamLoginResponse
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One instance is shared by everyone who injects it, so categoryCache is shared too and uses a
 * concurrent map.
 */
@Singleton
class PlaylistRepository @Inject constructor(
    internal val playlistDao: PlaylistDao,
    private val syncManager: PlaylistSyncManager,
) {
    // In-memory category lists, keyed by stream type and profile id.
    internal val categoryCache = ConcurrentHashMap<Pair<StreamType, String>, List<String>>()

    /**
     * Returns the DAO's update count.
     */
    suspend fun updateTmdbId(localId: Int, tmdbId: Int): Int =
        withContext(Dispatchers.IO) { playlistDao.updateTmdbId(localId, tmdbId) }

    /** Clears the stored TMDB match of one item. */
    suspend fun clearTmdbMatch(localId: Int): Int =
        withContext(Dispatchers.IO) { playlistDao.clearTmdbMatch(localId) }

    /** Clears the TMDB logos of every item. Returns the DAO's update count. */
    suspend fun clearAllTmdbLogos(): Int =
        withContext(Dispatchers.IO) { playlistDao.clearAllTmdbLogos() }

    suspend fun updateTmdbLogo(localId: Int, url: String?): Int =
        withContext(Dispatchers.IO) {
            // Values longer than 8192 chars are cut to 8192 before they are stored.
            val safe = url?.takeIf { it.length <= 8192 } ?: url?.substring(0, 8192)
            // A null url is passed through and stored as null. A 10000-char url is stored as its
            // first 8192 chars.
            playlistDao.updateTmdbLogo(localId, safe)
        }

    suspend fun loginXtream(
        baseUrl: String,
        username: String,
        pass: String,
        profileId: String? = null,
        allForeground: Boolean = false,
        onProgress: ((ImportProgress) -> Unit)? = null,
    ): Result<XtreamLoginResponse> = syncManager.loginXtream(
        baseUrl = baseUrl,
        username = username,
        pass = pass,
        profileId = profileId,
        onProgress = onProgress,
        clearCategoryCache = { clearCategoryCache() },
        allForeground = allForeground,
    )

    suspend fun refreshXtreamIfNeeded(
        baseUrl: String,
        username: String,
        pass: String,
        profileId: String? = null,
        forceRefresh: Boolean = false,
        allForeground: Boolean = false,
        onProgress: ((ImportProgress) -> Unit)? = null,
    ): Result<Unit> = syncManager.refreshXtreamIfNeeded(
        baseUrl = baseUrl,
        username = username,
        pass = pass,
        profileId = profileId,
        forceRefresh = forceRefresh,
        onProgress = onProgress,
        clearCategoryCache = { clearCategoryCache() },
        allForeground = allForeground,
    )

    /**
     * Whether [profileId] has stored items but none of them carries a group_title (category).
     * A playlist with zero items returns false.
     */
    suspend fun needsCategoryRepair(profileId: String): Boolean = withContext(Dispatchers.IO) {
        // This check must come first: an empty profile also has zero items with a group_title, so
        // without it an empty profile would be reported as needing repair.
        if (playlistDao.countItems(profileId) <= 0) return@withContext false
        playlistDao.countItemsWithGroupTitle(profileId) == 0
    }

    /**
     * Lets the sync manager fill in missing categories for [profileId]
     * (see [PlaylistSyncManager.repairMissingCategories]); a failure counts as zero updates.
     * When items were updated, the in-memory and on-disk category lists of LIVE, MOVIE and
     * SERIES for this profile are dropped. Returns true when items were recategorized.
     */
    suspend fun repairMissingCategories(
        baseUrl: String,
        username: String,
        pass: String,
        profileId: String,
    ): Boolean {
        // Any exception from the sync manager ends up as 0 here, so a failed repair returns false
        // and leaves every cache in place.
        val updated = runCatching {
            syncManager.repairMissingCategories(baseUrl, username, pass, profileId)
        }.getOrDefault(0)
        // Caches are only dropped when at least one item changed, so a no-op repair keeps the
        // cached lists.
        if (updated > 0) {
            // Entries are keyed by type and profile, so lists of other profiles stay cached.
            listOf(StreamType.LIVE, StreamType.MOVIE, StreamType.SERIES).forEach { type ->
                categoryCache.remove(type to profileId)
                // A failed file delete is ignored, and the in-memory entry is already gone by
                // then.
                runCatching { categoryCacheFile(type, profileId).delete() }
            }
        }
        return updated > 0
    }

    /**
     * Which stream types ([StreamType]: LIVE/MOVIE/SERIES) this profile is missing among the
     * ones it has switched on (LIVE when showLive, MOVIE when showVod, SERIES when showSeries).
     */
    suspend fun missingTypesForProfile(
        profileId: String,
        showLive: Boolean,
        showVod: Boolean,
        showSeries: Boolean,
    ): List<StreamType> = withContext(Dispatchers.IO) {
        missingTypes(demandedDomains(showLive, showVod, showSeries), profileId).toList()
    }

    /** Fetches the VOD info of [vodId] through the sync manager with the given Xtream credentials. */
    suspend fun fetchVodInfo(
        playerApiUrl: String,
        username: String,
        pass: String,
        vodId: String,
    ): com.jalranor.powtv_mobile.data.model.XtreamVodInfoResponse? =
        syncManager.fetchVodInfo(playerApiUrl, username, pass, vodId)

    /** Fetches the series info of [seriesId] through the sync manager with the given Xtream credentials. */
    suspend fun fetchSeriesInfo(
        playerApiUrl: String,
        username: String,
        pass: String,
        seriesId: String,
    ): com.jalranor.powtv_mobile.data.model.XtreamSeriesInfoResponse? =
        syncManager.fetchSeriesInfo(playerApiUrl, username, pass, seriesId)

    /**
     * Fetches the episode of [seriesId] that follows [currentEpisodeId] through the sync
     * manager with the given Xtream credentials. May return null.
     */
    suspend fun getNextEpisode(
        playerApiUrl: String,
        username: String,
        pass: String,
        seriesId: String,
        currentEpisodeId: Int,
    ): com.jalranor.powtv_mobile.data.model.XtreamEpisode? =
        syncManager.getNextEpisode(playerApiUrl, username, pass, seriesId, currentEpisodeId)

    companion object
}
