package com.jalranor.powtv_mobile.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.jalranor.powtv_mobile.data.api.XtreamApiService
import com.jalranor.powtv_mobile.data.local.AppDatabase
import com.jalranor.powtv_mobile.data.local.PlaylistDao
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Optional
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.Pair
import kotlin.Triple
import kotlin.Unit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.OkHttpClient

/**
 * Repository central des playlists IPTV (API Xtream).
 * Intègre le cache Room local, la synchronisation
 * et fournit les flux de données réactifs (Flow) pour l'UI
 */
@Singleton
class PlaylistRepository @Inject constructor(
    apiService: XtreamApiService,
    okHttpClient: OkHttpClient,
    mediaOkHttpClient: OkHttpClient,
    playlistDao: PlaylistDao,
    appDatabase: AppDatabase,
    gson: Gson,
    settingsRepository: SettingsRepository,
    sessionRepository: SessionRepository,
    syncManager: PlaylistSyncManager,
    matcher: PlaylistMatcher,
    flagsStore: DataStore<Preferences>,
    sessionDataStore: DataStore<Preferences>,
    @ApplicationContext context: Context,
    preloadScope: CoroutineScope,
    preloadJobs: ConcurrentHashMap<String, Deferred<Unit>>
) {

    // =====================================================================
    // Dépendances injectées par Hilt
    // =====================================================================

    private val apiService: XtreamApiService = apiService
    private val okHttpClient: OkHttpClient = okHttpClient
    private val mediaOkHttpClient: OkHttpClient = mediaOkHttpClient
    /**
     * These are internal rather than private so other code in the same module can reach them.
     */
    internal val playlistDao: PlaylistDao = playlistDao
    private val appDatabase: AppDatabase = appDatabase
    internal val gson: Gson = gson
    private val settingsRepository: SettingsRepository = settingsRepository
    private val sessionRepository: SessionRepository = sessionRepository
    private val syncManager: PlaylistSyncManager = syncManager
    internal val matcher: PlaylistMatcher = matcher

    internal val context: Context = context
    private val sessionDataStore: DataStore<Preferences> = sessionDataStore

    // Singletons injectés par Hilt
    internal val flagsStore: DataStore<Preferences> = flagsStore
    internal val preloadScope: CoroutineScope = preloadScope
    /**
     * ConcurrentHashMap rejects null keys and values, so every entry needs a real key and
     * Deferred.
     */
    internal val preloadJobs: ConcurrentHashMap<String, Deferred<Unit>> = preloadJobs

    /**
     * These key strings name values already stored in DataStore, so renaming either one leaves the
     * stored value unread.
     */
    internal val activeUserProfileIdPref = stringPreferencesKey("active_user_profile_id")
    internal val favMigratedPref = booleanPreferencesKey("favorites_migrated_v2")

    // =====================================================================
    // StateFlow / SharedFlow observables par l'UI
    // =====================================================================

    private val _playlistUpdateEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 16)
    /**
     * With no replay, only current collectors see an update. The 16 extra slots let tryEmit
     * succeed without suspending while collectors lag, and once they are full tryEmit returns
     * false.
     */
    val playlistUpdateEvent: SharedFlow<Unit> = _playlistUpdateEvent.asSharedFlow()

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

    // Cache des catégories
    internal val categoryCache = ConcurrentHashMap<Pair<StreamType, String>, List<String>>()

    // Cache des premières pages
    internal val firstPageCache = ConcurrentHashMap<Triple<StreamType, String, String>, List<PlaylistItem>>()

    // Cache de tous les items
    internal val allItemsCache = ConcurrentHashMap<Triple<StreamType, String, String>, List<PlaylistItem>>()

    // Cache des correspondances
    private val cacheCorrespondances = ConcurrentHashMap<String, java.util.Optional<PlaylistItem>>()

    // Taille maximale du cache des correspondances
    private val MAX_CORRESPONDANCES = 500

    // Dernier préchargement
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

    // Throttle de réparation de l'index de recherche FTS4
    @Volatile
    private var lastIndexRepairMs = 0L

    // Budget de logs "no stream match".
    // @Volatile : accédé depuis plusieurs threads.
    @Volatile internal var matchMissLogBudget = 5

    // État de la vérification de l'index de recherche FTS
    @Volatile
    private var searchIndexChecked = false
    /**
     * Each flag is volatile on its own, so a reader may see one change before the other.
     */
    @Volatile
    private var searchIndexHealthy = false

}
