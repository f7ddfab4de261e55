package com.jalranor.powtv_mobile.data.trakt

import com.google.gson.Gson
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class TraktRepository @Inject constructor(
    internal val api: TraktApiService,
    internal val settingsRepository: SettingsRepository,
    private val outbox: TraktOutboxRepository
) {
    companion object {
        const val ERR_CODE_EXPIRED = "code_expired"
        const val ERR_CODE_INVALID = "code_invalid"
        const val ERR_CODE_USED = "code_used"
        const val ERR_CONNECTION_REFUSED = "connection_refused"
        const val ERR_EMPTY_RESPONSE = "empty_response"
        const val ERR_MISSING_CREDENTIALS = "missing_credentials"
        const val ERR_TIMEOUT = "timeout"
        const val ERR_TOKEN_MISSING = "token_missing"
        const val ERR_TRAKT_ERROR_PREFIX = "trakt_error:"
    }

    // Trakt OAuth app credentials.
    internal val clientId = "YOUR_TRAKT_CLIENT_ID"
    private val clientSecret = "YOUR_TRAKT_CLIENT_SECRET"

    /**
     * Only checks that the values are non-blank; it does not check them against Trakt.
     */
    fun isConfigured(): Boolean = clientId.isNotBlank() && clientSecret.isNotBlank()

    fun connectedUser(): Flow<String?> = settingsRepository.traktUser()

    // Serialises token refreshes.
    private val refreshMutex = Mutex()

    // ---- Watched state + plays + ratings + status flags (in memory) --------------

    private val _watchedTmdbs = MutableStateFlow<Set<Int>>(emptySet())
    val watchedTmdbs: StateFlow<Set<Int>> = _watchedTmdbs.asStateFlow()

    private val _watchPlays = MutableStateFlow<Map<Int, Int>>(emptyMap())
    val watchPlays: StateFlow<Map<Int, Int>> = _watchPlays.asStateFlow()

    private val _userRatings = MutableStateFlow<Map<Int, Int>>(emptyMap())
    val userRatings: StateFlow<Map<Int, Int>> = _userRatings.asStateFlow()

    // Watched episodes per show TMDb id. Stored in the snapshot; hydrateFromDisk rebuilds the map.
    private val _watchedEpisodesByShow = MutableStateFlow<Map<Int, Set<EpisodeKey>>>(emptyMap())
    val watchedEpisodesByShow: StateFlow<Map<Int, Set<EpisodeKey>>> = _watchedEpisodesByShow.asStateFlow()

    private val _watchlistTmdbs = MutableStateFlow<Set<Int>>(emptySet())
    val watchlistTmdbs: StateFlow<Set<Int>> = _watchlistTmdbs.asStateFlow()

    private val _watchedMovieTmdbs = MutableStateFlow<Set<Int>>(emptySet())
    val watchedMovieTmdbs: StateFlow<Set<Int>> = _watchedMovieTmdbs.asStateFlow()

    private val _watchedShowTmdbs = MutableStateFlow<Set<Int>>(emptySet())
    val watchedShowTmdbs: StateFlow<Set<Int>> = _watchedShowTmdbs.asStateFlow()

    private val _watchlistMovieTmdbs = MutableStateFlow<Set<Int>>(emptySet())
    val watchlistMovieTmdbs: StateFlow<Set<Int>> = _watchlistMovieTmdbs.asStateFlow()

    private val _watchlistShowTmdbs = MutableStateFlow<Set<Int>>(emptySet())
    val watchlistShowTmdbs: StateFlow<Set<Int>> = _watchlistShowTmdbs.asStateFlow()

    /**
     * Volatile so the unlocked check sees a value written by another thread.
     */
    @Volatile private var hydrated = false
    private val hydrateMutex = Mutex()

    // Set when a loaded snapshot has watched titles but no movie/show breakdown.
    @Volatile private var forceFullResync = false

    // Background scope for sync work.
    private val bgScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile private var lastSyncRequestMs = 0L

    private val gson = Gson()

    // Load the cached snapshot into memory once per process.
    suspend fun hydrateFromDisk() {
        // Lock-free fast path for later calls; the check is repeated under the mutex so concurrent
        // first callers load only once.
        if (hydrated) return
        hydrateMutex.withLock {
            if (hydrated) return
            // The flag is set before the cache is read, so a missing, blank or unparseable
            // snapshot still counts as loaded and is not retried in this process.
            hydrated = true
            val json = runCatching { settingsRepository.traktCache().first() }.getOrNull()
                ?.takeIf { it.isNotBlank() } ?: return
            val snap = runCatching { gson.fromJson(json, TraktSnapshot::class.java) }.getOrNull() ?: return
            _watchedTmdbs.value = snap.watched.toSet()
            // JSON object keys are strings; keys that are not integers are dropped rather than
            // failing the whole load.
            _watchPlays.value = snap.plays.mapNotNull { (key, plays) ->
                key.toIntOrNull()?.let { it to plays }
            }.toMap()
            _userRatings.value = snap.ratings.mapNotNull { (key, rating) ->
                key.toIntOrNull()?.let { it to rating }
            }.toMap()
            _watchlistTmdbs.value = snap.watchlist.toSet()
            _watchedMovieTmdbs.value = snap.watchedMovies.toSet()
            _watchedShowTmdbs.value = snap.watchedShows.toSet()
            _watchlistMovieTmdbs.value = snap.watchlistMovies.toSet()
            _watchlistShowTmdbs.value = snap.watchlistShows.toSet()
            // Older snapshots may carry watched ids without the movie/show split; the flag records
            // that this breakdown has to be rebuilt.
            if (snap.watched.isNotEmpty() && snap.watchedMovies.isEmpty() && snap.watchedShows.isEmpty()) {
                forceFullResync = true
            }
            // Episodes are stored as "season:number" strings per show id.
            _watchedEpisodesByShow.value = snap.episodes.mapNotNull { (key, eps) ->
                val showId = key.toIntOrNull() ?: return@mapNotNull null
                // Each entry such as "3:7" becomes EpisodeKey(3, 7). Malformed entries are
                // skipped, so a show can stay in the map with an empty set.
                showId to eps.mapNotNull { entry ->
                    val parts = entry.split(':')
                    val season = parts.getOrNull(0)?.toIntOrNull()
                    val number = parts.getOrNull(1)?.toIntOrNull()
                    if (season != null && number != null) EpisodeKey(season, number) else null
                }.toSet()
            }.toMap()
        }
    }

    // Persist the full in-memory state as one JSON snapshot; failures are ignored.
    private suspend fun persistSnapshot() {
        // Any failure while building or writing the snapshot is swallowed, leaving the previous
        // cache on disk.
        runCatching {
            // Int keys become strings and episodes become "season:number" strings, the form
            // hydrateFromDisk parses back.
            val snap = TraktSnapshot(
                watched = _watchedTmdbs.value.toList(),
                plays = _watchPlays.value.mapKeys { it.key.toString() },
                ratings = _userRatings.value.mapKeys { it.key.toString() },
                watchlist = _watchlistTmdbs.value.toList(),
                watchedMovies = _watchedMovieTmdbs.value.toList(),
                watchedShows = _watchedShowTmdbs.value.toList(),
                watchlistMovies = _watchlistMovieTmdbs.value.toList(),
                watchlistShows = _watchlistShowTmdbs.value.toList(),
                episodes = _watchedEpisodesByShow.value.mapKeys { it.key.toString() }
                    .mapValues { (_, eps) -> eps.map { "${it.season}:${it.number}" } }
            )
            settingsRepository.setTraktCache(gson.toJson(snap))
        }
    }
}
