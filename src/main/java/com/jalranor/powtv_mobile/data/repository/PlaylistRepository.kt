package com.jalranor.powtv_mobile.data.repository

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.sqlite.db.SimpleSQLiteQuery
import com.google.gson.Gson
import com.jalranor.powtv_mobile.data.api.XtreamApiService
import com.jalranor.powtv_mobile.data.local.AppDatabase
import com.jalranor.powtv_mobile.data.local.PlaylistDao
import com.jalranor.powtv_mobile.data.model.ImportProgress
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.model.XtreamLoginResponse
import com.jalranor.powtv_mobile.data.model.languePreferee
import com.jalranor.powtv_mobile.data.session.LoginType
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import com.jalranor.powtv_mobile.util.normalizeXtreamBaseUrl
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.LinkedHashSet
import java.util.Optional
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * Repository central des playlists IPTV (API Xtream).
 * Intègre le cache Room local, la synchronisation
 * et fournit les flux de données réactifs (Flow) pour l'UI
 *
 * Favorites and the personal list are stored in flagsStore as comma-joined localId strings, with
 * one key per user scope, such as "fav_ids_<scope>".
 *
 * One instance is shared by everyone who injects it, so the caches are shared too and use
 * concurrent maps.
 */
@Singleton
class PlaylistRepository @Inject constructor(
    private val apiService: XtreamApiService,
    @Named("standard") private val okHttpClient: OkHttpClient,
    @Named("media") private val mediaOkHttpClient: OkHttpClient,
    internal val playlistDao: PlaylistDao,
    private val appDatabase: AppDatabase,
    internal val gson: Gson,
    private val settingsRepository: SettingsRepository,
    private val sessionRepository: SessionRepository,
    private val syncManager: PlaylistSyncManager,
    internal val matcher: PlaylistMatcher,
    // Singletons injectés par Hilt
    @Named("playback") internal val flagsStore: DataStore<Preferences>,
    @Named("session") private val sessionDataStore: DataStore<Preferences>,
    @ApplicationContext internal val context: Context
) {
    /**
     * SupervisorJob keeps one failed collector from cancelling the others started in this scope.
     */
    internal val preloadScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Running preload jobs keyed by profile id. ConcurrentHashMap rejects null keys and values, so
     * every entry needs a real key and Deferred.
     */
    internal val preloadJobs = ConcurrentHashMap<String, Deferred<Unit>>()

    /**
     * These key strings name values already stored in DataStore, so renaming either one leaves the
     * stored value unread.
     */
    internal val activeUserProfileIdPref = stringPreferencesKey("active_user_profile_id")
    internal val favMigratedPref = booleanPreferencesKey("fav_profile_migrated")

    // =====================================================================
    // StateFlow / SharedFlow observables par l'UI
    // =====================================================================

    /**
     * One buffered slot with DROP_OLDEST means tryEmit never fails or suspends, and a burst of
     * changes reaches a slow collector as a single pending signal.
     */
    private val _playlistUpdateEvent = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Cache clears of this repository and the imports of the sync manager. With no replay, only
     * current collectors see an update.
     */
    val playlistUpdateEvent: Flow<Unit> = merge(_playlistUpdateEvent, syncManager.playlistUpdateEvent)

    val isImporting: StateFlow<Boolean>
        get() = syncManager.isImporting

    fun importDeFondEnCours(pid: String): Boolean = syncManager.importDeFondEnCours(pid)

    suspend fun attendreImportDeFond(pid: String) {
        syncManager.attendreImportDeFond(pid)
    }

    /**
     * StateFlow keeps only the latest value and drops equal ones, so setting the same flag twice
     * notifies collectors once.
     */
    private val _playlistExpired = MutableStateFlow(false)
    val playlistExpired: StateFlow<Boolean> = _playlistExpired.asStateFlow()

    /**
     * This reads 0 until a value is set.
     */
    private val _maxConnections = MutableStateFlow(0)
    val maxConnections: StateFlow<Int> = _maxConnections.asStateFlow()

    // =====================================================================
    // Caches mémoire
    // =====================================================================

    /**
     * Cache des catégories, keyed by stream type and profile id so profiles never share category
     * lists.
     */
    internal val categoryCache = ConcurrentHashMap<Pair<StreamType, String>, List<String>>()

    // Cache des premières pages
    internal val firstPageCache = ConcurrentHashMap<Triple<StreamType, String, String>, List<PlaylistItem>>()

    // Cache de tous les items
    internal val allItemsCache = ConcurrentHashMap<Triple<StreamType, String, String>, List<PlaylistItem>>()

    /**
     * Cache des correspondances. Optional stands in for a miss, because ConcurrentHashMap rejects
     * null values; a cached empty Optional records that no item matched. Shared by the singleton
     * across coroutines; two callers may still compute the same key, and the last write wins.
     */
    private val cacheCorrespondances = ConcurrentHashMap<String, Optional<PlaylistItem>>()

    /**
     * Serializes the favourite and personal-list changes with [applyProfileFlags], so that a change
     * made while a profile's flags are re-applied is neither lost in the database nor in its set.
     */
    private val flagsMutex = Mutex()

    // Taille maximale du cache des correspondances
    private val MAX_CORRESPONDANCES = 4000

    /**
     * Dernier préchargement. Zero makes the next freshness check stale, so the next preload call
     * runs a new preload.
     */
    internal var lastPreloadTimeMs = 0L

    /**
     * CACHE_TTL_MS comes to 6 × 3,600,000 = 21,600,000 ms.
     */
    companion object {
        private const val DEFAULT_USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
            "(KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"

        // TTL du cache (6 h)
        private const val CACHE_TTL_MS = 6 * 60 * 60 * 1000L

        // SQL pour recherche FTS
        private const val FTS_CANDIDATES_ALL_PROFILES_SQL =
            "SELECT p.* FROM `playlist_items` p " +
            "WHERE p.`localId` IN (SELECT `docid` FROM `playlist_items_fts` WHERE `playlist_items_fts` MATCH ?) " +
            "AND p.`streamType` = ? ORDER BY p.`name` LIMIT ?"

        /**
         * Bind order is the MATCH expression, streamType, profileId, then the row limit. The
         * all-profiles query takes the same binds without profileId. FTS rows are joined to items
         * through docid = localId, sorted by name, and only then cut to the limit.
         */
        private const val FTS_CANDIDATES_BY_PROFILE_SQL =
            "SELECT p.* FROM `playlist_items` p " +
            "WHERE p.`localId` IN (SELECT `docid` FROM `playlist_items_fts` WHERE `playlist_items_fts` MATCH ?) " +
            "AND p.`streamType` = ? AND p.`profileId` = ? ORDER BY p.`name` LIMIT ?"
    }

    // ── Index FTS corrompu ────────────────────────────────────────────────────

    // Throttle de réparation de l'index de recherche FTS4
    @Volatile
    private var lastIndexRepairMs = 0L

    // Budget de logs "no stream match".
    // @Volatile : accédé depuis plusieurs threads.
    @Volatile internal var matchMissLogBudget = 40

    // État de la vérification de l'index de recherche FTS
    @Volatile
    private var searchIndexChecked = false
    /**
     * Each flag is volatile on its own, so a reader may see one change before the other.
     */
    @Volatile
    private var searchIndexHealthy = false

    init {
        preloadScope.launch {
            // drop(1) skips the profile present at startup, so this block reacts only to a later
            // switch of profile id.
            ProfileIdFlow(sessionRepository.activeProfile)
                .distinctUntilChanged()
                .drop(1)
                .collect { profileId ->
                    val cachedPassesGate = isCachedCatalogReuseApproved(profileId)
                    // Reattach to an import started before the switch, only if a cached DB catalog backs it
                    if (syncManager.isImporting.value && cachedPassesGate) syncManager.markImporting(true)
                    // Re-open the catalog Flow for the new profile so the UI empties and updates right away
                    profileId?.let { pid ->
                        kotlinx.coroutines.MainScope().launch {
                            // Collects the first emission from the new profile's catalog flow
                            // and then ends, so matcher.prepareFor runs once the catalog has
                            // been read.
                            getAllItemsFlow(pid).take(1).collect {}
                            matcher.prepareFor(pid)
                        }
                    }

                }
        }

        // The status check reruns when the stored profile id changes.
        preloadScope.launch {
            ActiveProfileIdFlow(this@PlaylistRepository, sessionDataStore.data)
                .distinctUntilChanged()
                .collect(PlaylistStatusCollector(this, this@PlaylistRepository))
        }

        // The favourites and personal list of the user scope are applied to the active playlist.
        preloadScope.launch {
            combine(
                ActiveProfileIdFlow(this@PlaylistRepository, sessionDataStore.data),
                ProfileIdMapFlow(sessionRepository.activeProfile),
                ::defaultProfileFields
            )
                .distinctUntilChanged()
                .collect(ProfileFlagsCollector(this@PlaylistRepository))
        }

        preloadScope.launch {
            ProfileIdMapFlow(sessionRepository.activeProfile)
                .distinctUntilChanged()
                .collect(CacheResetCollector(this@PlaylistRepository))
        }

        // The periodic refresh (PlaylistSyncWorker) follows the active playlist's update interval.
        preloadScope.launch {
            UpdateIntervalFlow(sessionRepository.activeProfile)
                .distinctUntilChanged()
                .collect(SyncIntervalCollector(this@PlaylistRepository))
        }

        preloadScope.launch {
            sessionRepository.activeProfile
                .map { it?.xtreamUsername to it?.xtreamBaseUrl }
                .distinctUntilChanged()
                .collect { (_, baseUrl) ->
                    if (!baseUrl.isNullOrEmpty()) {
                        // Check the new server in its own job so the collector keeps up with further changes
                        launch {
                            try {
                                // No status check is started while an import is running.
                                if (syncManager.isImporting.value) return@launch
                                checkActivePlaylistStatus()
                            } catch (e: Throwable) {
                                android.util.Log.e("PlaylistRepository", "Auto-refresh API call failed", e)
                            }
                        }
                    }
                }
        }

        // Every 15 minutes: check the active playlist's status, then refresh the active profile's
        // playlist (Xtream or M3U) unless an import is already running. Failures are ignored.
        preloadScope.launch {
            while (true) {
                // 15 × 60 × 1000 = 900000 ms; the first check comes after this delay, not at
                // startup.
                kotlinx.coroutines.delay(15 * 60 * 1000L)
                // runCatching keeps a failed check from ending the loop.
                runCatching { checkActivePlaylistStatus() }
                val profile = runCatching {
                    sessionRepository.activeProfile.first()
                }.getOrNull()
                if (profile != null && !syncManager.isImporting.value) {
                    runCatching {
                        // A missing username or password is passed as an empty string.
                        if (profile.loginType == LoginType.XTREAM && !profile.xtreamBaseUrl.isNullOrBlank()) {
                            refreshXtreamIfNeeded(
                                profile.xtreamBaseUrl!!,
                                profile.xtreamUsername ?: "",
                                profile.xtreamPassword ?: "",
                                profile.id,
                                false
                            )
                        } else if (profile.loginType == LoginType.M3U && !profile.m3uUrl.isNullOrBlank()) {
                            loadM3U(profile.m3uUrl!!, profile.id, false)
                        }
                    }
                }
            }
        }

    }


    /** Vérifie si la playlist active est expirée/bannie/désactivée via l'API Xtream. */
    internal suspend fun checkActivePlaylistStatus() {
        // Without a readable active profile, both flags keep their previous values.
        val profile = runCatching { sessionRepository.activeProfile.first() }.getOrNull()
            ?: return
        // Non-Xtream profiles have no account status, so any earlier Xtream result is cleared.
        if (profile.loginType != LoginType.XTREAM) {
            _playlistExpired.value = false
            _maxConnections.value  = 0
            return
        }
        val url  = profile.xtreamBaseUrl?.takeIf { it.isNotBlank() } ?: return
        val user = profile.xtreamUsername ?: ""
        val pass = profile.xtreamPassword ?: ""
        try {
            val normalized = normalizeXtreamBaseUrl(url) ?: url.trimEnd('/')
            val withSlash  = if (!normalized.endsWith("/")) "$normalized/" else normalized
            val apiUrl = "${withSlash}player_api.php"
            val response = apiService.login(apiUrl, user, pass).body() ?: return
            val userInfo = response.userInfo ?: return
            // exp_date is read as Unix seconds; a missing, unparsable or zero value means no date
            // expiry. For example, 1700000000 is compared as 1700000000000 ms.
            val expTs = userInfo.exp_date?.toLongOrNull() ?: 0L
            // A null status matches none of these, so only the date check can then flag the
            // playlist.
            val statusBad = listOf("Expired", "Banned", "Disabled")
                .any { userInfo.status.equals(it, ignoreCase = true) }
            val dateExpired = expTs > 0L && expTs * 1000L < System.currentTimeMillis()
            _playlistExpired.value = statusBad || dateExpired
            // A missing, unparsable or non-positive max_connections becomes 0.
            _maxConnections.value  = userInfo.max_connections?.trim()?.toIntOrNull()
                ?.takeIf { it > 0 } ?: 0
        } catch (_: Throwable) {
            // Erreur (réseau ou autre) → on ne change pas l'état
        }
    }

    /**
     * With no active profile this is "", so the DAO calls below run against that id.
     */
    internal suspend fun getProfileId(): String =
        sessionRepository.activeProfile.first()?.id ?: ""

    suspend fun hasAnyItems(): Boolean = withContext(Dispatchers.IO) {
        playlistDao.countItems(getProfileId()) > 0
    }

    suspend fun hasItemsForProfile(profileId: String): Boolean =
        withContext(Dispatchers.IO) { playlistDao.countItems(profileId) > 0 }

    suspend fun clearAll() {
        withContext(Dispatchers.IO) {
            playlistDao.clearProfile(getProfileId())
            settingsRepository.setInitialWarmupDone(false)
        }
    }

    suspend fun clearProfileData(profileId: String) {
        withContext(Dispatchers.IO) {
            playlistDao.clearProfile(profileId)
            firstPageCache.keys.removeAll { it.third == profileId }
            allItemsCache.keys.removeAll { it.third == profileId }
            // Purger le cache des catégories (mémoire et disque)
            StreamType.entries.forEach { type ->
                categoryCache.remove(type to profileId)
                // Each deletion is wrapped so one failure does not stop the purge of the other
                // stream types.
                runCatching { categoryCacheFile(type, profileId).delete() }
            }
        }
    }

    /**
     * One-shot migration of legacy data. Runs only while the profile id is
     * "primary_profile" and until the migration has been marked as done.
     */
    suspend fun migrateLegacyDataIfNeeded(): Unit = withContext(Dispatchers.IO) {
        val activeId = getProfileId()
        if (activeId != "primary_profile") return@withContext
        if (settingsRepository.legacyMigrationDone().first()) return@withContext
        playlistDao.migrateLegacyData(activeId)
        // This runs only after migrateLegacyData returns. If that call throws, the flag stays
        // unset and the migration runs again on the next call.
        settingsRepository.setLegacyMigrationDone(true)
    }

    // ---- M3U (basic channellist) ---------------------------------------------

    /** Loads the M3U playlist at [url] through the sync manager. */
    suspend fun loadM3U(
        url: String,
        profileId: String? = null,
        forceRefresh: Boolean = false,
        onProgress: ((com.jalranor.powtv_mobile.data.model.ImportProgress) -> Unit)? = null
    ): Result<List<PlaylistItem>> =
        syncManager.loadM3U(url, profileId, forceRefresh, onProgress) {
            clearCategoryCache()
        }

    suspend fun cacheOtherProfiles(activeProfileId: String) {
        // If the profile list cannot be read, nothing is cached.
        val profiles = runCatching { sessionRepository.profiles.first() }.getOrElse { emptyList() }
        profiles.forEach { profile ->
            if (profile.id == activeProfileId) return@forEach
            // Each profile is wrapped separately, so a failing profile does not stop the ones
            // after it.
            runCatching {
                if (profile.loginType == com.jalranor.powtv_mobile.data.session.LoginType.XTREAM &&
                    !profile.xtreamBaseUrl.isNullOrBlank()
                ) {
                    // Missing credentials are passed as empty strings.
                    refreshXtreamIfNeeded(
                        profile.xtreamBaseUrl!!,
                        profile.xtreamUsername ?: "",
                        profile.xtreamPassword ?: "",
                        profile.id,
                        false
                    )
                } else if (profile.loginType == com.jalranor.powtv_mobile.data.session.LoginType.M3U &&
                    !profile.m3uUrl.isNullOrBlank()
                ) {
                    loadM3U(profile.m3uUrl!!, profile.id, false)
                }
            }
            // This wait also follows failed or skipped profiles, but not the active one. Three
            // other profiles add 4.5 s.
            kotlinx.coroutines.delay(1500) // Pause between profiles
        }
    }

    // ---- Favorites -----------------------------------------------------------

    fun getFavorites(): Flow<List<PlaylistItem>> =
        sessionRepository.activeProfile.transformLatest { emitFavorites(this, it) }

    suspend fun toggleFavorite(item: PlaylistItem): Unit = withContext(Dispatchers.IO) {
        flagsMutex.withLock { toggleFavoriteLocked(item) }
    }

    private suspend fun toggleFavoriteLocked(item: PlaylistItem) {
        // The database row, the cached item and the favourite set all receive this flipped value.
        val newStatus = !item.isFavorite
        playlistDao.updateFavoriteStatus(item.localId, newStatus)
        patchCachedItem(item.localId) { cached ->
            cached.copy(isFavorite = newStatus)
        }
        val scopeUser = currentUserScope()
        val key = favSetKey(scopeUser)
        updateProfileSet(key, item.localId, newStatus)
    }

    // ---- Personal list (watchlist) -------------------------------------------

    fun getPersonalList(): Flow<List<PlaylistItem>> =
        sessionRepository.activeProfile.transformLatest { collectPersonalList(this, it) }

    suspend fun togglePersonalList(item: PlaylistItem): Unit = withContext(Dispatchers.IO) {
        flagsMutex.withLock { togglePersonalListBody(item) }
    }

    // ---- DataStore helpers ---------------------------------------------------

    internal fun favSetKey(scope: String) =
        androidx.datastore.preferences.core.stringPreferencesKey("fav_ids_$scope")

    internal fun persoSetKey(scope: String) =
        androidx.datastore.preferences.core.stringPreferencesKey("perso_ids_$scope")

    /**
     * Returns the user-scoped id used to namespace favorites / personal-list
     * stores. Reads the stored active user profile id first, falls back to the
     * active profile id and finally to "default".
     */
    internal suspend fun currentUserScope(): String {
        // A non-blank stored user profile id takes precedence over the active profile id.
        val userId = sessionDataStore.data.first()[activeUserProfileIdPref]
        if (!userId.isNullOrBlank()) return userId
        return sessionRepository.activeProfile.first()?.id ?: "default"
    }

    internal suspend fun readSet(key: Preferences.Key<String>): MutableSet<Int> =
        flagsStore.data.first()[key].orEmpty()
            .split(',')
            .mapNotNull { it.trim().toIntOrNull() }
            .toMutableSet()

    internal suspend fun updateProfileSet(key: Preferences.Key<String>, localId: Int, add: Boolean) {
        // The stored set is read again inside edit, so the written string comes from the value
        // current at write time, not from the earlier readSet.
        flagsStore.edit { editProfileSet(it, key, add, localId) }
    }

    /**
     * Replaces the matching item in every cached list instead of
     * wiping all caches.
     */
    internal fun patchCachedItem(localId: Int, transform: (PlaylistItem) -> PlaylistItem) {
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

    internal fun categoryCacheFile(type: StreamType, profileId: String?) =
        File(context.cacheDir, "categories_${type}_${profileId}.json")

    suspend fun applyProfileFlags(scope: String, playlistId: String) {
        withContext(Dispatchers.IO) {
            // Re-apply the scope's stored favourites and personal list to the items of this playlist.
            flagsMutex.withLock { ApplyProfileFlagsAction(this@PlaylistRepository, playlistId, scope)() }
        }
    }

    suspend fun setFavorite(localId: Int, isFavorite: Boolean) = withContext(Dispatchers.IO) {
        flagsMutex.withLock { setFavoriteLocked(localId, isFavorite) }
    }

    private suspend fun setFavoriteLocked(localId: Int, isFavorite: Boolean) {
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
        // A null profile stands for the active profile.
        val pid = profileId ?: getProfileId()

        // 1. Memory cache
        categoryCache[Pair(type, pid)]?.let { return@withContext it }

        // 2. Disk cache
        val diskFile = categoryCacheFile(type, pid)
        if (diskFile.exists()) {
            try {
                val cats = gson.fromJson(diskFile.readText(), Array<String>::class.java).toList()
                categoryCache[Pair(type, pid)] = cats
                return@withContext cats
            } catch (_: Exception) { /* corrupt file – fall through to DB */ }
        }

        // 3. Compute from DB
        val groups = playlistDao.getDistinctGroupsByType(type, pid)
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
        val pid = profileId ?: getProfileId()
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
        val pid = profileId ?: getProfileId()
        val hasCategories = listOf(StreamType.LIVE, StreamType.MOVIE, StreamType.SERIES).any { type ->
            val hasMemory = categoryCache[Pair(type, pid)]?.isNotEmpty() == true
            val hasDisk = categoryCacheFile(type, pid).exists()
            hasMemory || hasDisk
        }
        // The checks run cheapest first: memory and file existence come before database counts.
        // One type with data is enough.
        if (hasCategories) return@withContext true
        val hasFirstPage = listOf(StreamType.LIVE, StreamType.MOVIE, StreamType.SERIES).any { type ->
            firstPageCache[Triple(type, "All", pid)]?.isNotEmpty() == true
        }
        if (hasFirstPage) return@withContext true
        playlistDao.countItemsByType(StreamType.MOVIE, pid) > 0 ||
            playlistDao.countItemsByType(StreamType.SERIES, pid) > 0 ||
            playlistDao.countItemsByType(StreamType.LIVE, pid) > 0
    }

    // Reuses a still running preload for the profile, otherwise starts a new one.
    internal fun getOrStartPreloadJob(pid: String): Deferred<Unit> {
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
        // An empty hidden set uses the plain query; otherwise the groups go, as a list, to the
        // Excluding query. The DAO takes limit before offset, the reverse of this method's
        // parameters.
        if (hiddenGroups.isEmpty()) {
            playlistDao.getItemsByTypeOrderedAscPaginated(StreamType.LIVE, limit, offset, profileId)
        } else {
            playlistDao.getItemsByTypeOrderedAscPaginatedExcluding(
                StreamType.LIVE, hiddenGroups.toList(), limit, offset, profileId
            )
        }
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

    // ---------- Logos ----------
    suspend fun getLogoUrls(type: StreamType, profileId: String?): List<String> = withContext(Dispatchers.IO) {
        val urls = playlistDao.getLogoUrls(type, profileId ?: getProfileId())
        urls
    }

    // ---------- Chargement catégorie ----------
    /**
     * Get all items for a category with caching.
     */
    suspend fun getItems(
        type: StreamType,
        category: String,
        profileId: String? = null
    ): List<PlaylistItem> = withContext(Dispatchers.IO) {
        val effectiveProfileId = profileId ?: getProfileId()
        // The profile is part of the key, so different profiles never share cached lists.
        val cacheKey = Triple(type, category, effectiveProfileId)

        // In-memory cache
        allItemsCache[cacheKey]?.let { return@withContext it }

        // Database query with appropriate ordering
        val items = if (category != "All") {
            // Only LIVE items use the ordered queries, whether or not a category is given.
            if (type == StreamType.LIVE) {
                playlistDao.getAllItemsByTypeAndGroupOrdered(type, category, effectiveProfileId)
            } else {
                playlistDao.getAllItemsByTypeAndGroup(type, category, effectiveProfileId)
            }
        } else {
            if (type != StreamType.LIVE) {
                playlistDao.getAllItemsByType(type, effectiveProfileId)
            } else {
                playlistDao.getAllItemsByTypeOrdered(type, effectiveProfileId)
            }
        }

        // An empty result is cached too, so the query is not repeated for that key.
        allItemsCache[cacheKey] = items
        items
    }

    /**
     * Return items paginated for a given profile and type, optionally filtered by group.
     */
    suspend fun getItemsPaginated(
        type: StreamType,
        category: String,
        limit: Int,
        offset: Int,
        order: String,
        profileId: String? = null
    ): List<PlaylistItem> = withContext(Dispatchers.IO) {
        // A null profileId falls back to getProfileId(), so every query below is scoped to one
        // profile.
        val resolved = profileId ?: getProfileId()

        // A full cached first page of "All" is reused unless sorting by name or rating
        if (offset == 0 && limit == 60 && category == "All" && order != "Nom" && order != "Note") {
            // The cache key is (type, category, profile), and category is always "All" here.
            val cached = firstPageCache[Triple(type, category, resolved)]
            // A cached page is used only if it holds at least the full 60 items; otherwise the DAO is
            // queried.
            if (cached != null && cached.size >= limit) return@withContext cached
        }

        val effectiveCategory = category
        if (effectiveCategory != "All") {
            // "Nom" and "Note" pick their own queries; any other order value uses the Ordered query.
            when (order) {
                "Nom" -> playlistDao.getItemsByTypeAndGroupPaginated(type, effectiveCategory, limit, offset, resolved)
                "Note" -> playlistDao.getItemsByTypeAndGroupTopRatedPaginated(type, effectiveCategory, limit, offset, resolved)
                else -> playlistDao.getItemsByTypeAndGroupOrderedPaginated(type, effectiveCategory, limit, offset, resolved)
            }
        } else {
            when (order) {
                "Nom" -> playlistDao.getItemsByTypePaginated(type, limit, offset, resolved)
                "Note" -> playlistDao.getItemsByTypeTopRatedPaginated(type, limit, offset, resolved)
                else -> playlistDao.getItemsByTypeOrderedPaginated(type, limit, offset, resolved)
            }
        }
    }

    /**
     * Get limited items for a category.
     */
    suspend fun getItemsLimited(
        type: StreamType,
        category: String,
        limit: Int,
        profileId: String? = null
    ): List<PlaylistItem> = withContext(Dispatchers.IO) {
        val effectiveProfileId = profileId ?: getProfileId()

        // Check first page cache
        if (category == "All" && limit <= 60) {
            // Used only for "All" with limit up to 60, and only if it holds at least limit items.
            // Otherwise the database is queried, and that result is not cached here.
            val cached = firstPageCache[Triple(type, "All", effectiveProfileId)]
            if (cached != null && cached.size >= limit) {
                return@withContext cached.take(limit)
            }
        }

        // As in getItems, LIVE uses the ordered queries.
        if (category == "All") {
            if (type == StreamType.LIVE) {
                playlistDao.getItemsByTypeOrdered(type, limit, effectiveProfileId)
            } else {
                playlistDao.getItemsByType(type, limit, effectiveProfileId)
            }
        } else {
            if (type == StreamType.LIVE) {
                playlistDao.getItemsByTypeAndGroupOrdered(type, category, limit, effectiveProfileId)
            } else {
                playlistDao.getItemsByTypeAndGroup(type, category, limit, effectiveProfileId)
            }
        }
    }

    suspend fun getRecentlyAdded(
        type: StreamType,
        limit: Int = 10,
        profileId: String? = null
    ): List<PlaylistItem> = withContext(Dispatchers.IO) {
        // A null profileId falls back to getProfileId(); limit goes unchanged to the DAO.
        val resolved = profileId ?: getProfileId()
        playlistDao.getRecentByType(type, limit, resolved)
    }

    suspend fun getTopRated(
        type: StreamType,
        limit: Int = 10,
        profileId: String? = null
    ): List<PlaylistItem> = withContext(Dispatchers.IO) {
        // A null profileId falls back to getProfileId(); limit goes unchanged to the DAO.
        val resolved = profileId ?: getProfileId()
        playlistDao.getTopRatedByType(type, limit, resolved)
    }

    // ---------- Recherche ----------
    suspend fun search(
        query: String,
        type: StreamType? = null,
        limit: Int = 200
    ): List<PlaylistItem> = withContext(Dispatchers.IO) {
        // Blank or whitespace-only queries skip the DAO and return an empty list.
        if (query.isBlank()) return@withContext emptyList()
        val pid = getProfileId()
        // A null type searches every type.
        if (type == null) {
            playlistDao.searchAll(query = query, limit = limit, profileId = pid)
        } else {
            playlistDao.searchByType(type = type, query = query, limit = limit, profileId = pid)
        }
    }

    // ---------- Détail ----------
    suspend fun getItem(localId: Int): PlaylistItem? = withContext(Dispatchers.IO) {
        playlistDao.getItemByLocalId(localId)
    }

    // Récupération batch
    suspend fun getItemsByIds(ids: List<Int>): List<PlaylistItem> = withContext(Dispatchers.IO) {
        // Returns early without calling the DAO when there are no ids.
        if (ids.isEmpty()) return@withContext emptyList()
        playlistDao.getItemsByIds(ids)
    }

    /**
     * Exacte par TMDB (optionnelle filtrée par profil si besoin), in the order of [tmdbIds].
     */
    suspend fun getItemsByTmdbIds(
        type: StreamType,
        tmdbIds: List<Int>,
        profileId: String? = null
    ): List<PlaylistItem> = withContext(Dispatchers.IO) {
        if (tmdbIds.isEmpty()) return@withContext emptyList()
        val effectiveProfileId = profileId ?: getProfileId()
        val items = playlistDao.getItemsByTmdbIds(effectiveProfileId, type, tmdbIds)
        // associateBy keeps the last item for each tmdbId, so duplicate matches collapse to one.
        val itemMap = items.associateBy { it.tmdbId }
        // Ids with no match are dropped. A repeated id yields the same item again, in input order.
        tmdbIds.mapNotNull { itemMap[it] }
    }

    /**
     * Trouve la meilleure correspondance dans la playlist IPTV pour un titre TMDB
     * (optionnellement filtrée par profil).
     *
     * Si un identifiant TMDB est fourni, les candidats portant cet identifiant sont
     * retenus en priorité ; le choix final est délégué au matcher.
     */
    suspend fun findBestMatchByTitle(
        type: StreamType,
        title: String,
        preferLanguage: String? = "EN",
        year: Int? = null,
        profileId: String? = null,
        tmdbId: Int? = null,
        strictYear: Boolean = false
    ): PlaylistItem? = withContext(Dispatchers.IO) {
        val profile = profileId ?: getProfileId()
        // Only the first 250 search candidates are considered.
        val candidates = searchCandidates(type, title, 250, profile)
        val scoped = if (tmdbId != null) {
            // Inside this fallback no candidate carries tmdbId, so only untagged candidates survive;
            // those tagged with another id are dropped.
            candidates.filter { it.tmdbId == tmdbId }.ifEmpty {
                // Aucun candidat avec cet identifiant : on garde aussi ceux sans identifiant.
                candidates.filter { it.tmdbId == null || it.tmdbId == tmdbId }
            }
        } else {
            candidates
        }
        val match = matcher.pickBestCandidate(
            title = title,
            candidates = scoped,
            preferLanguage = preferLanguage,
            year = year,
            strictYear = strictYear,
        )
        // The budget caps miss logging; once it reaches zero, later misses are silent.
        if (match == null && matchMissLogBudget > 0) {
            matchMissLogBudget -= 1
            Log.i(
                "HomeMatch",
                "MISS type=$type title=\"$title\" year=$year candidats=${scoped.size} pid=${profile.take(8)}",
            )
        }
        match
    }

    // Essaie chaque titre distinct (insensible à la casse) et met le résultat en cache, même absent
    suspend fun findBestMatchByAnyTitle(
        type: StreamType,
        titles: List<String>,
        preferLanguage: String? = "EN",
        year: Int? = null,
        profileId: String? = null,
        tmdbId: Int? = null,
        strictYear: Boolean = false
    ): PlaylistItem? {
        // Fields are joined with the unit separator so neighbouring values cannot run together
        // into the same key. When tmdbId is set, the titles are left out, so every title list for
        // that id shares one cached result. Titles go in raw and in order, so reordering or
        // recasing them gives a different key.
        val cacheKey = buildString {
            append(profileId ?: "")
            append('\u001F')
            append(type.name)
            append('\u001F')
            append(tmdbId?.toString() ?: titles.joinToString(separator = "|"))
            append('\u001F')
            append(year?.toString() ?: "")
            append('\u001F')
            append(preferLanguage ?: "")
            append('\u001F')
            append(strictYear)
        }

        // An empty Optional records an earlier miss, so null is returned without querying again.
        // Optional is used because ConcurrentHashMap rejects null values.
        cacheCorrespondances[cacheKey]?.let { cached ->
            return cached.orElse(null)
        }

        var resultat: PlaylistItem? = null
        val vus = LinkedHashSet<String>()

        for (t in titles) {
            val tt = t.trim()
            // Titles shorter than two characters after trimming are skipped.
            if (tt.length < 2) continue
            val key = tt.lowercase()
            // Duplicates are compared by lowercase, so only the first spelling is tried.
            if (!vus.add(key)) continue

            // List order sets priority. The first title that matches wins, and later ones are not
            // queried.
            val item = findBestMatchByTitle(type, tt, preferLanguage, year, profileId, tmdbId, strictYear)
            if (item != null) {
                resultat = item
                break
            }
        }

        // The whole cache is dropped at once rather than evicting single entries, then the new
        // result is stored.
        if (cacheCorrespondances.size >= MAX_CORRESPONDANCES) {
            cacheCorrespondances.clear()
        }
        cacheCorrespondances[cacheKey] = Optional.ofNullable(resultat)
        return resultat
    }

    suspend fun findAlternateSources(
        type: StreamType,
        titleOrName: String,
        excludeLocalId: Int,
        preferLanguage: String,
        year: Int?,
        limit: Int
    ): List<PlaylistItem> = withContext(Dispatchers.IO) {
        val profileId = getProfileId()
        // 400 rows are fetched so that enough remain after the year, score and overlap filters cut
        // them to limit.
        val candidatePool = searchCandidates(type, titleOrName, limit = 400, profileId = profileId)
            .filter { it.localId != excludeLocalId }

        val normalizedQuery = matcher.normalizeTitle(titleOrName)
        val targetYear = year ?: matcher.extractYear(titleOrName)

        return@withContext candidatePool
            .filter { item ->
                val candidateYear = matcher.extractYear(item.releaseDate ?: item.name)
                // A candidate is dropped only when both years are known and differ. A missing year
                // on either side keeps it.
                targetYear == null || candidateYear == null || targetYear == candidateYear
            }
            .map { item ->
                item to matcher.similarityScore(normalizedQuery, matcher.normalizeTitle(item.name))
            }
            .filter { (item, score) ->
                // Significant words (longer than two characters) of the query must mostly appear in the candidate
                val queryTokens = normalizedQuery.split(" ")
                    .filter { it.isNotBlank() && it.length > 2 }
                    .toSet()
                val candidateTokens = matcher.normalizeTitle(item.name).split(" ")
                    .filter { it.isNotBlank() && it.length > 2 }
                    .toSet()
                val overlap = queryTokens.intersect(candidateTokens).size
                // Example: five significant query words need int(5 × 0.7) = 3 shared words, and
                // three words need 2. Two words must both appear, and an empty set needs none.
                val requiredOverlap = when {
                    queryTokens.isEmpty() -> 0
                    queryTokens.size == 1 -> 1
                    queryTokens.size == 2 -> 2
                    else -> (queryTokens.size * 0.7).toInt()
                }
                // Both the 0.75 similarity floor and the word overlap must pass.
                score >= 0.75f && overlap >= requiredOverlap
            }
            .sortedWith(LanguageScoreComparator(AlternateScoreComparator(), this@PlaylistRepository, preferLanguage))
            .take(limit)
            .map { it.first }
    }

    private suspend fun searchCandidates(
        type: StreamType,
        title: String,
        limit: Int,
        profileId: String
    ): List<PlaylistItem> {
        ensureSearchIndex()
        if (!searchIndexHealthy) {
            return searchCandidatesLike(type, title, limit, profileId)
        }
        // FTS MATCH can throw; the match expression is passed as a parameter. Retry with OR semantics, then LIKE fallback.
        suspend fun run(query: String): List<PlaylistItem> {
            val sql = buildString {
                append("SELECT p.* FROM `playlist_items` p ")
                append("WHERE p.`localId` IN (SELECT `docid` FROM `playlist_items_fts` WHERE `playlist_items_fts` MATCH ?) ")
                append("AND p.`streamType` = ? AND p.`profileId` = ? ")
                append("ORDER BY p.`name` LIMIT ?")
            }
            // The arguments must follow the order of the ? placeholders: match expression, stream
            // type, profile, limit.
            return playlistDao.rawQueryItems(SimpleSQLiteQuery(sql, arrayOf(query, type.name, profileId, limit)))
        }
        val primaryQuery = buildFtsMatch(title, conjunctive = true)
        if (primaryQuery != null) {
            // A thrown MATCH error or an empty result falls through to the OR query.
            val primary = runCatching { run(primaryQuery) }.getOrNull() ?: emptyList()
            if (primary.isNotEmpty()) return primary
        }
        // If no OR expression can be built, the LIKE fallback is never tried.
        val relaxed = buildFtsMatch(title, conjunctive = false) ?: return emptyList()
        val relaxedResults = runCatching { run(relaxed) }.getOrElse {
            // MATCH failed — fall back to LIKE instead of failing the whole search.
            return searchCandidatesLike(type, title, limit, profileId)
        }
        if (relaxedResults.isNotEmpty()) return relaxedResults
        // Index looks empty — attempt to repair once, then give up.
        if (!maybeRepairSearchIndex()) return emptyList()
        return runCatching { run(relaxed) }.getOrElse { searchCandidatesLike(type, title, limit, profileId) }
    }

    /**
     * Rebuild l'index FTS si playlist_items est non vide mais playlist_items_fts
     * est vide.
     * Retourne true si une réparation a été lancée.
     * Cooldown de 30s entre deux tentatives.
     */
    private suspend fun maybeRepairSearchIndex(): Boolean =
        try {
            val now = System.currentTimeMillis()
            if (now - lastIndexRepairMs < 30_000L) {
                false
            } else {
                val ftsCount = playlistDao.rawQueryCount(
                    SimpleSQLiteQuery("SELECT count(*) FROM `playlist_items_fts`")
                )
                val totalCount = playlistDao.rawQueryCount(
                    SimpleSQLiteQuery("SELECT count(*) FROM `playlist_items`")
                )
                if (ftsCount == 0 && totalCount > 0) {
                    // The timestamp is set only when a rebuild runs, so the 30 s cooldown applies
                    // only after a repair. Calls that find the index healthy re-count both tables
                    // every time.
                    lastIndexRepairMs = now
                    appDatabase.openHelper.writableDatabase
                        .execSQL("INSERT INTO `playlist_items_fts`(`playlist_items_fts`) VALUES('rebuild')")
                    searchIndexHealthy = true
                    Log.w("PlaylistRepository", "Index FTS vide réparé (rebuild) — itemCount=$totalCount")
                    true
                } else {
                    false
                }
            }
        } catch (e: Throwable) { false }

    // ── Recherche candidats (fallback + pre-filter LIKE) ─────────────────────

    private suspend fun searchCandidatesLike(
        type: StreamType,
        title: String,
        limit: Int,
        profileId: String
    ): List<PlaylistItem> {
        val tokens = extractSearchTokens(title)
        if (tokens.isEmpty()) return emptyList()

        val merged = linkedMapOf<Int, PlaylistItem>()
        for (token in tokens) {
            val candidates = playlistDao.searchByType(type, token, limit, profileId)
            // putIfAbsent keeps the first copy of each localId, so earlier tokens decide the
            // order.
            candidates.forEach { merged.putIfAbsent(it.localId, it) }
            // The limit is checked after a whole token's batch, so the result can exceed it. With
            // limit 10, 8 hits from the first token plus 10 new ones gives 18.
            if (merged.size >= limit) break
        }
        return merged.values.toList()
    }

    private suspend fun searchCandidatesAcrossProfiles(
        type: StreamType,
        title: String,
        limit: Int
    ): List<PlaylistItem> {
        ensureSearchIndex()
        if (!searchIndexHealthy) return searchCandidatesAcrossProfilesLike(type, title, limit)

        // Pre-filter FTS : candidats cross-profiles via MATCH (tous les tokens).
        val matchQuery = buildFtsMatch(title, conjunctive = true)
        if (matchQuery != null) {
            val prefiltered = runCatching {
                playlistDao.rawQueryItems(SimpleSQLiteQuery(
                    "SELECT p.* FROM `playlist_items` p " +
                    "WHERE p.`localId` IN (SELECT `docid` FROM `playlist_items_fts` WHERE `playlist_items_fts` MATCH ?) " +
                    "AND p.`streamType` = ? " +
                    "ORDER BY p.`name` LIMIT ?",
                    arrayOf(matchQuery, type.name, limit)
                ))
            }.getOrNull()
            if (!prefiltered.isNullOrEmpty()) return prefiltered
        }

        // No usable token means an empty result, without trying LIKE.
        val fallbackMatch = buildFtsMatch(title, conjunctive = false) ?: return emptyList()
        return try {
            playlistDao.rawQueryItems(SimpleSQLiteQuery(
                "SELECT p.* FROM `playlist_items` p " +
                "WHERE p.`localId` IN (SELECT `docid` FROM `playlist_items_fts` WHERE `playlist_items_fts` MATCH ?) " +
                "AND p.`streamType` = ? " +
                "ORDER BY p.`name` LIMIT ?",
                arrayOf(fallbackMatch, type.name, limit)
            ))
        } catch (e: Throwable) {
            // If the any-token MATCH fails, the per-token LIKE search is used.
            searchCandidatesAcrossProfilesLike(type, title, limit)
        }
    }

    private suspend fun searchCandidatesAcrossProfilesLike(
        type: StreamType,
        title: String,
        limit: Int
    ): List<PlaylistItem> {
        val tokens = extractSearchTokens(title)
        if (tokens.isEmpty()) return emptyList()

        val merged = linkedMapOf<Int, PlaylistItem>()
        for (token in tokens) {
            val candidates = playlistDao.searchByTypeAcrossProfiles(type, token, limit)
            candidates.forEach { merged.putIfAbsent(it.localId, it) }
            if (merged.size >= limit) break
        }
        return merged.values.toList()
    }

    private fun buildFtsMatch(title: String, conjunctive: Boolean): String? {
        val tokens = extractSearchTokens(title).map { token ->
            token.filter { it.isLetterOrDigit() }
        }.filter { it.length >= 2 }
        if (tokens.isEmpty()) return null
        return if (conjunctive) {
            // Space-separated terms must all match; each token gets "*" for prefix matching.
            tokens.joinToString(" ") { "$it*" }
        } else {
            tokens.joinToString(" OR ") { "$it*" }
        }
    }

    // Checks the FTS index once; rebuilds it when it is empty while items exist.
    private suspend fun ensureSearchIndex() {
        if (searchIndexChecked) return
        // Set before the check so it runs at most once; if it throws, the index stays marked
        // unhealthy and is not retried.
        searchIndexChecked = true
        searchIndexHealthy = runCatching {
            val ftsCount = playlistDao.rawQueryCount(
                SimpleSQLiteQuery("SELECT count(*) FROM `playlist_items_fts`")
            )
            val itemCount = playlistDao.rawQueryCount(
                SimpleSQLiteQuery("SELECT count(*) FROM `playlist_items`")
            )
            if (ftsCount == 0 && itemCount > 0) {
                // The SQLite FTS 'rebuild' command repopulates the index from its content table;
                // the recount confirms it now holds rows.
                appDatabase.openHelper.writableDatabase
                    .execSQL("INSERT INTO `playlist_items_fts`(`playlist_items_fts`) VALUES('rebuild')")
                playlistDao.rawQueryCount(
                    SimpleSQLiteQuery("SELECT count(*) FROM `playlist_items_fts`")
                ) > 0
            } else {
                // An empty item table counts as healthy, since an empty index is then expected.
                itemCount == 0 || ftsCount > 0
            }
        }.getOrDefault(false)
    }

    /**
     * Cross-profile reverse lookup: finds items with a matching title in other profiles,
     * excluding the item with [excludeLocalId]. Returns an empty list when nothing matches.
     */
    suspend fun findAlternateSourcesAcrossProfiles(
        type: StreamType,
        titleOrName: String,
        excludeLocalId: Int,
        preferLanguage: String? = null,
        year: Int? = null,
        limit: Int = 30
    ): List<PlaylistItem> = withContext(Dispatchers.IO) {
        // A wide pool of 600 is fetched so that strict filtering still leaves enough results
        // before [limit] applies.
        val candidatePool = searchCandidatesAcrossProfiles(type, titleOrName, limit = 600)
            .filter { it.localId != excludeLocalId }

        val normalizedQuery = matcher.normalizeTitle(titleOrName)
        val queryYear = year ?: matcher.extractYear(titleOrName)

        val scored = candidatePool
            .asSequence()
            .filter { candidate ->
                val expected = queryYear ?: return@filter true
                // A candidate with no detectable year is kept rather than rejected.
                val candidateYear = matcher.extractYear(candidate.releaseDate ?: candidate.name)
                candidateYear == null || candidateYear == expected
            }
            .map { candidate ->
                val score = matcher.similarityScore(
                    normalizedQuery,
                    matcher.normalizeTitle(candidate.name)
                )
                candidate to score
            }
            .filter { (candidate, score) ->
                val candTokens = matcher.normalizeTitle(candidate.name)
                    .split(" ").filter { it.isNotBlank() && it.length > 2 }.toSet()
                val needed = normalizedQuery
                    .split(" ").filter { it.isNotBlank() && it.length > 2 }.toSet()
                val overlap = candTokens.intersect(needed).size
                // Needs a score of at least 0.75 plus token overlap: all needed tokens when there
                // are one or two, otherwise 70% rounded down, e.g. 5 tokens need 3.
                score >= 0.75f &&
                    overlap >= when {
                        needed.isEmpty() -> 0
                        needed.size == 1 -> 1
                        needed.size == 2 -> 2
                        else -> (needed.size * 0.7).toInt()
                    }
            }
            .sortedWith(
                ProfileScoreComparator<PlaylistItem, Float>()
                    .thenByDescending { languageRank(it.first, preferLanguage) }
            )
            .take(limit)
            .map { it.first }
            .toList()

        scored
    }

    private fun extractSearchTokens(title: String): List<String> {
        val normalized = matcher.normalizeTitle(title)
        val words = normalized.split(" ")
            .filter { it.isNotBlank() && it.toIntOrNull() == null }
        // Numbers are dropped and words of 4+ characters preferred, falling back to 2+; at most
        // the 4 longest distinct words are kept.
        val preferred = words.filter { it.length >= 4 }
            .ifEmpty { words.filter { it.length >= 2 } }
        return preferred.distinct().sortedWith(LengthDescendingComparator()).take(4)
    }

    suspend fun updateMetadata(
        localId: Int,
        backdropUrl: String?,
        plot: String?,
        cast: String?,
        director: String?,
        genre: String?,
        releaseDate: String?
    ) = withContext(Dispatchers.IO) {
        // Text fields are cut to fixed maximum lengths before storage; a null field is stored as
        // an empty string.
        playlistDao.updateMetadata(
            id = localId,
            backdropUrl = backdropUrl?.take(8192).orEmpty(),
            plot = plot?.take(40000).orEmpty(),
            cast = cast?.take(40000).orEmpty(),
            director = director?.take(40000).orEmpty(),
            genre = genre?.take(40000).orEmpty(),
            releaseDate = releaseDate?.take(8192).orEmpty()
        )
    }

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
            // A null url is stored as an empty string, which readers take as no logo. A 10000-char
            // url is stored as its first 8192 chars.
            playlistDao.updateTmdbLogo(localId, safe.orEmpty())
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
        missing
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

    // =========================================================================
    // Catalogue du profil actif : suivi, préchargement, compteurs
    // =========================================================================

    /** Whether a stored catalogue of [profileId] backs an import reattached after a profile switch. */
    private suspend fun isCachedCatalogReuseApproved(profileId: String?): Boolean =
        !profileId.isNullOrBlank() &&
            runCatching { playlistDao.countItems(profileId) > 0 }.getOrDefault(false)

    /** Catalogue of [profileId], read on collection and again after every playlist update. */
    private fun getAllItemsFlow(profileId: String): Flow<List<PlaylistItem>> =
        playlistUpdateEvent.onStart { emit(Unit) }.map { playlistDao.getAllItems(profileId) }

    suspend fun getSeriesCategories(profileId: String?): List<String> =
        getCategories(StreamType.SERIES, profileId)

    // =========================================================================
    // Correspondances TMDB ↔ playlist
    // =========================================================================

    private fun languageRank(item: PlaylistItem, preferLanguage: String?): Float =
        matcher.languageScore(item.name, preferLanguage)

    /** localId of the series of the playlist that matches [title] and [tmdbId], or null. */
    suspend fun matchTvWithProvider(title: String, tmdbId: Int, profileId: String?): Int? =
        findBestMatchByTitle(StreamType.SERIES, title, languePreferee(), null, profileId, tmdbId)?.localId
}
