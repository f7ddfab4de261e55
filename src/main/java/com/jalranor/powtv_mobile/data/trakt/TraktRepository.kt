package com.jalranor.powtv_mobile.data.trakt

import android.util.Log
import com.google.gson.Gson
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import com.jalranor.powtv_mobile.data.trakt.TraktOutboxAction.*
import java.util.Locale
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
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response

// Repository Trakt : appels réseau via TraktApiService ; nombre de lectures et
// notes de l'utilisateur gardés en StateFlow (clé = tmdbId).
/**
 * Trakt sync state: the resume queue and the watched history.
 */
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
    internal val clientSecret = "YOUR_TRAKT_CLIENT_SECRET"

    /**
     * Only checks that the values are non-blank; it does not check them against Trakt.
     */
    fun isConfigured(): Boolean = clientId.isNotBlank() && clientSecret.isNotBlank()

    fun connectedUser(): Flow<String?> = settingsRepository.traktUser()

    /**
     * Serializes refreshes so concurrent callers send one refresh request at a time.
     */
    // Serialises token refreshes.
    private val refreshMutex = Mutex()

    // ---- Watched state + plays + ratings + status flags (in memory) --------------
    // In-memory caches of Trakt state.

    /**
     * Snapshot of titles the Trakt user has already watched.
     */
    private val _watchedTmdbs = MutableStateFlow<Set<Int>>(emptySet())
    val watchedTmdbs: StateFlow<Set<Int>> = _watchedTmdbs.asStateFlow()

    /**
     * Per-title watch counts, keyed by TMDB id.
     * Keyed by tmdbId. A title missing from the map gives plays 0 and myRating null in
     * fetchTitleStats.
     */
    private val _watchPlays = MutableStateFlow<Map<Int, Int>>(emptyMap())
    val watchPlays: StateFlow<Map<Int, Int>> = _watchPlays.asStateFlow()

    internal val _userRatings = MutableStateFlow<Map<Int, Int>>(emptyMap())
    val userRatings: StateFlow<Map<Int, Int>> = _userRatings.asStateFlow()

    /**
     * Watched episodes per show, keyed by the show's TMDB id.
     */
    // Watched episodes per show TMDb id. Stored in the snapshot; hydrateFromDisk rebuilds the map.
    private val _watchedEpisodesByShow = MutableStateFlow<Map<Int, Set<EpisodeKey>>>(emptyMap())
    val watchedEpisodesByShow: StateFlow<Map<Int, Set<EpisodeKey>>> = _watchedEpisodesByShow.asStateFlow()

    /**
     * Snapshot of titles currently on the user's Trakt watchlist.
     */
    private val _watchlistTmdbs = MutableStateFlow<Set<Int>>(emptySet())
    val watchlistTmdbs: StateFlow<Set<Int>> = _watchlistTmdbs.asStateFlow()

    /**
     * Each mutator updates the combined set and exactly one of these, chosen by isMovie.
     */
    // Watched TMDB IDs, split by media type.
    private val _watchedMovieTmdbs = MutableStateFlow<Set<Int>>(emptySet())
    val watchedMovieTmdbs: StateFlow<Set<Int>> = _watchedMovieTmdbs.asStateFlow()

    private val _watchedShowTmdbs = MutableStateFlow<Set<Int>>(emptySet())
    val watchedShowTmdbs: StateFlow<Set<Int>> = _watchedShowTmdbs.asStateFlow()

    // Movie-only watchlist TMDB IDs.
    private val _watchlistMovieTmdbs = MutableStateFlow<Set<Int>>(emptySet())
    val watchlistMovieTmdbs: StateFlow<Set<Int>> = _watchlistMovieTmdbs.asStateFlow()

    // TV-only watchlist TMDB IDs.
    private val _watchlistShowTmdbs = MutableStateFlow<Set<Int>>(emptySet())
    val watchlistShowTmdbs: StateFlow<Set<Int>> = _watchlistShowTmdbs.asStateFlow()

    /** Series (TV) ids of the watchlist, for the series screen. */
    fun getWatchlistTmdbIdsTv(): Flow<Set<Int>> = watchlistShowTmdbs

    /** Series (TV) ids of the watched history, for the series screen. */
    fun getHistoryTmdbIdsTv(): Flow<Set<Int>> = watchedShowTmdbs

    /**
     * Volatile so the unlocked check sees a value written by another thread.
     */
    @Volatile private var hydrated = false
    private val hydrateMutex = Mutex()

    // Set when a loaded snapshot has watched titles but no movie/show breakdown.
    @Volatile private var forceFullResync = false

    // Background scope for sync work.
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later sync requests.
     */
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

    suspend fun refreshWatchlistTmdbs() {
        fetchWatchlist()
            .onSuccess { wl ->
                _watchlistTmdbs.value = (wl.movieTmdbIds + wl.showTmdbIds).toSet()
                _watchlistMovieTmdbs.value = wl.movieTmdbIds.toSet()
                _watchlistShowTmdbs.value = wl.showTmdbIds.toSet()
                persistSnapshot()
            }
    }

    /**
     * Returns null on fetch failure and leaves every cache unchanged.
     */
    suspend fun refreshWatched(): Watched? {
        return fetchWatched().onSuccess { watched ->
            _watchedTmdbs.value = watched.movieTmdbIds + watched.showTmdbIds
            _watchedMovieTmdbs.value = watched.movieTmdbIds
            _watchedShowTmdbs.value = watched.showTmdbIds
            _watchPlays.value = watched.plays
            persistSnapshot()
        }.getOrNull()
    }

    fun requestSyncSoon() {
        // Debounce: skip if a sync was requested within the last 30 seconds.
        val now = System.currentTimeMillis()
        // The timestamp is stamped before the configured and connected checks run, so a request
        // made while offline still suppresses further requests for 30 seconds.
        if (now - lastSyncRequestMs < 30_000L) return
        lastSyncRequestMs = now
        bgScope.launch {
            if (!isConfigured) return@launch
            if (!isConnected()) return@launch
            // Each step is wrapped separately, so a failing outbox flush does not stop
            // syncChangedOnly from running.
            runCatching { flushOutbox() }
            runCatching { syncChangedOnly() }
        }
    }

    /** Snapshot of the four Trakt `activities` timestamps we care about. */
    private data class ActivityStamps(
        val all: String? = null,
        val watched: String? = null,
        val watchlist: String? = null,
        val rated: String? = null,
    )

    /**
     * Last-activities-aware sync: fetches the profile's last activities, then
     * only the collections whose timestamp moved get re-fetched. A missing or
     * unreadable stored stamp, or a pending forced resync, refreshes everything.
     */
    suspend fun syncChangedOnly(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // The last-activities call is the TraktRepository.lastActivities extension.
            val activities = withAuth(::lastActivities)
            val stored = settingsRepository.traktLastActivities().first()
            // An unreadable stored value turns into null here instead of failing the sync, and a
            // null previous value forces a full refresh.
            val previous = runCatching {
                gson.fromJson(stored, ActivityStamps::class.java)
            }.getOrNull()
            val current = ActivityStamps(
                all = activities.all,
                watched = "${activities.movies?.watchedAt}|${activities.episodes?.watchedAt}",
                watchlist = "${activities.movies?.watchlistedAt}|${activities.shows?.watchlistedAt}",
                rated = "${activities.movies?.ratedAt}|${activities.shows?.ratedAt}|${activities.episodes?.ratedAt}",
            )
            val full = forceFullResync || previous == null
            // The flag is cleared as soon as it is read, so one forced resync is used up by this
            // call whatever happens after.
            forceFullResync = false
            when {
                // Nothing on the profile changed since the last sync: skip all refreshes.
                !full && previous != null && previous.all != null && previous.all == current.all -> Unit

                else -> {
                    if (full || previous?.watched != current.watched) refreshWatched() ?: error("watched refresh failed")
                    if (full || previous?.watchlist != current.watchlist) fetchWatchlist().onSuccess { persistSnapshot() }.getOrThrow()
                    if (full || previous?.rated != current.rated) refreshRatings().getOrThrow()
                    // Stamps are stored only after the refresh calls return, so a throw before
                    // this line leaves the old stamps for the next run.
                    settingsRepository.setTraktLastActivities(gson.toJson(current))
                }
            }
        }
    }

    suspend fun refreshRatings(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val movies = withAuth(::fetchMovieRatings)
            val shows = withAuth(::fetchShowRatings)
            val map = HashMap<Int, Int>()
            movies.forEach { r -> r.movie?.ids?.tmdb?.let { id -> r.rating?.let { map[id] = it } } }
            // Movie and show ratings share one map keyed by TMDB id, so a show rating overwrites a
            // movie rating with the same id.
            shows.forEach { r -> r.show?.ids?.tmdb?.let { id -> r.rating?.let { map[id] = it } } }
            _userRatings.value = map
            persistSnapshot()
        }
    }

    /**
     * Initie le flow Device Code. Renvoie le code à saisir par l'utilisateur,
     * à poller ensuite via [pollForToken] jusqu'à autorisation (ou expiration).
     */
    suspend fun requestDeviceCode(): Result<TraktDeviceCodeResponse> = withContext(Dispatchers.IO) {
        runCatching {
            // The throw sits inside runCatching, so the caller gets a failed Result instead of an
            // exception.
            if (!isConfigured()) throw IllegalStateException("missing_credentials")
            api.deviceCode(TraktDeviceCodeRequest(clientId = clientId))
        }
    }

    /** Efface les tokens persistés. Déconnexion locale (pas de révocation
     *  côté Trakt, ce qui nécessiterait un appel API supplémentaire). */
    suspend fun logout() {
        // Persisted tokens are cleared before memory, so later authenticated calls fail with "Non
        // connecté".
        // Blank values read back as missing, so this clears the stored session.
        settingsRepository.setTraktAuth("", "", null, "")
        // Vide aussi l'état en mémoire pour que l'UI repasse à "rien de coché"
        // sans attendre un prochain refresh.
        _watchedTmdbs.value = emptySet()
        _watchPlays.value = emptyMap()
        _userRatings.value = emptyMap()
        _watchlistTmdbs.value = emptySet()
        _watchedMovieTmdbs.value = emptySet()
        _watchedShowTmdbs.value = emptySet()
        _watchlistMovieTmdbs.value = emptySet()
        _watchlistShowTmdbs.value = emptySet()
        _watchedEpisodesByShow.value = emptyMap()
        // Vide aussi le cache disque ; un échec ici n'empêche pas la déconnexion.
        // A blank cache counts as none (hydrateFromDisk skips it).
        runCatching { settingsRepository.setTraktCache("") }
    }


    /**
     * Exécute [call] avec le header Authorization à jour. Si le serveur
     * répond 401 (access_token expiré), renouvelle le token via
     * [refreshAccessToken] puis retente l'appel une fois. Tout autre code
     * d'erreur (ou second 401) propage normalement.
     */
    private suspend fun <T> withAuth(call: suspend (auth: String) -> T): T {
        val bearerToken = settingsRepository.traktAccessToken().first()
        if (bearerToken.isNullOrBlank()) throw IllegalStateException("Non connecté")
        return try {
            call("Bearer $bearerToken")
        } catch (e: retrofit2.HttpException) {
            if (e.code() != 401) throw e
            // A null refresh rethrows the original 401. The retry is outside the try, so a second
            // 401 propagates.
            val fresh = refreshAccessToken(bearerToken) ?: throw e
            call("Bearer $fresh")
        }
    }

    /**
     * Charge la watchlist Trakt (films + séries) et mémorise les `tmdb_id`
     * correspondants. Les entrées sans ID TMDB sont ignorées.
     */
    suspend fun fetchWatchlist(): Result<Watchlist> = withContext(Dispatchers.IO) {
        runCatching {
            // Both lists are fetched before any state changes, so if either call fails the cached
            // sets stay as they were.
            val movies = withAuth(WatchlistMoviesLoader(this@TraktRepository))
            val shows = withAuth(WatchlistShowsLoader(this@TraktRepository))
            val watchlist = Watchlist(
                movieTmdbIds = movies.mapNotNull { it.movie?.ids?.tmdb },
                showTmdbIds = shows.mapNotNull { it.show?.ids?.tmdb },
            )
            // A TMDB id found in both the movie and show lists appears once in the combined set.
            val now = watchlist.movieTmdbIds + watchlist.showTmdbIds
            _watchlistTmdbs.value = (now.toSet())
            _watchlistMovieTmdbs.value = watchlist.movieTmdbIds.toSet()
            _watchlistShowTmdbs.value = watchlist.showTmdbIds.toSet()
            watchlist
        }
    }

    // ── Resume ──────────────────────────────────────────────────────────────

    /** Pull the Trakt playback queue (in-progress titles to resume). */
    suspend fun fetchResume(): Result<List<ResumeItem>> = withContext(Dispatchers.IO) {
        runCatching {
            // Any failed call fails the whole result; no partial list is returned.
            val movies = withAuth(ResumeMoviesLoader(this@TraktRepository))
            val episodes = withAuth(ResumeEpisodesLoader(this@TraktRepository))
            buildList {
                // Items without a TMDB id are skipped; missing progress becomes 0.0.
                movies.forEach { item ->
                    val tmdb = item.movie?.ids?.tmdb ?: return@forEach
                    add(ResumeItem(isMovie = true, tmdbId = tmdb, season = null,
                        episode = null, progress = item.progress ?: 0.0))
                }
                episodes.forEach { item ->
                    val tmdb = item.show?.ids?.tmdb ?: return@forEach
                    add(ResumeItem(isMovie = false, tmdbId = tmdb,
                        season = item.episode?.season, episode = item.episode?.number,
                        progress = item.progress ?: 0.0))
                }
            }
        }
    }

    // ── Watched ─────────────────────────────────────────────────────────────

    /**
     * Pull the Trakt watched history (watched marks, plays, last-watched) and
     * refresh the completed episodes per show.
     */
    suspend fun fetchWatched(): Result<Watched> = withContext(Dispatchers.IO) {
        runCatching {
            val movies = withAuth(WatchedMoviesLoader(this@TraktRepository))
            val shows = withAuth(WatchedShowsLoader(this@TraktRepository))

            val plays = HashMap<Int, Int>()
            val last = HashMap<Int, String>()
            movies.forEach { item ->
                val tmdb = item.movie?.ids?.tmdb ?: return@forEach
                // A missing play count is stored as 0, while a missing last-watched time adds no
                // entry.
                plays[tmdb] = item.plays ?: 0
                item.lastWatchedAt?.let { last[tmdb] = it }
            }
            shows.forEach { item ->
                val tmdb = item.show?.ids?.tmdb ?: return@forEach
                // Plays and last-watched share one map keyed by TMDB id for both kinds; shows are
                // written after movies, so an equal id keeps the show's values.
                plays[tmdb] = item.plays ?: 0
                item.lastWatchedAt?.let { last[tmdb] = it }
            }

            // Per-show completed episodes; shows without any are left out.
            val episodesByShow = HashMap<Int, Set<EpisodeKey>>()
            shows.forEach { item ->
                val tmdb = item.show?.ids?.tmdb ?: return@forEach
                // Seasons or episodes without a number are dropped, and repeated season/episode
                // pairs collapse into one key.
                val keys = (item.seasons ?: emptyList()).flatMap { season ->
                    val s = season.number ?: return@flatMap emptyList()
                    (season.episodes ?: emptyList()).mapNotNull { ep -> ep.number?.let { EpisodeKey(s, it) } }
                }.toSet()
                if (keys.isNotEmpty()) episodesByShow[tmdb] = keys
            }
            // Published only after both fetches succeed; if either throws, the result is a failure
            // and the previous map stays in place.
            _watchedEpisodesByShow.value = episodesByShow

            Watched(
                movies.mapNotNull { it.movie?.ids?.tmdb }.toSet(),
                shows.mapNotNull { it.show?.ids?.tmdb }.toSet(),
                plays,
                last,
            )
        }
    }

    // true si un Client ID Trakt est configuré.
    // Read as a property by callers next to isConfigured(); its getter gets its own JVM name so the
    // two do not clash.
    @get:JvmName("isClientIdConfigured")
    val isConfigured: Boolean get() = clientId.isNotBlank()

    val isAuthenticated: Flow<Boolean> = IsConnectedFlow(settingsRepository.traktAccessToken())

    // The Trakt user name is SettingsRepository's trakt_user.
    val username: Flow<String?> = settingsRepository.traktUser()

    // Statistiques d'un titre Trakt (tmdbId → note globale, votes, watchers,
    // collections), complétées par la note et le nombre de lectures du compte
    // connecté lus dans les StateFlow déjà remplis.
    suspend fun fetchTitleStats(isMovie: Boolean, tmdbId: Int): Result<TitleStats> =
        withContext(Dispatchers.IO) {
            runCatching {
                // Inside runCatching, every error() here and every API exception becomes a
                // Result.failure rather than propagating.
                if (!isConfigured) error("Identifiants Trakt manquants")
                val type = if (isMovie) "movie" else "show"
                val pathType = if (isMovie) "movies" else "shows"
                // 1) résout le tmdbId en identifiants Trakt du titre.
                val ids = api.searchByTmdb(tmdbId, type, clientId)
                    .firstNotNullOfOrNull { if (isMovie) it.movie?.ids else it.show?.ids }
                    ?: error("Titre introuvable sur Trakt")
                // The slug is preferred. The numeric Trakt id is the fallback path segment, and
                // the call fails only when both are null.
                val slug = ids.slug ?: ids.trakt?.toString() ?: error("Identifiant Trakt manquant")
                // 2) lit les données GLOBALES (rating/votes + agrégats watchers /
                //    collections) avec les credentials APP ; best-effort, l'échec
                //    d'un appel n'invalide pas les autres.
                val summary = runCatching { api.summary(pathType, slug, clientId) }.getOrNull()
                // Each call is wrapped separately, so a failing stats call leaves watchers and
                // collections null while rating and votes stay filled.
                val stats = runCatching { api.stats(pathType, slug, clientId) }.getOrNull()
                // 3) lit la part propre au compte connecté depuis les StateFlow,
                //    sans appel de plus.
                // Fields as TitleStats names them: community rating/votes, likes, the user's
                // rating and play count.
                TitleStats(
                    communityRating = summary?.rating,
                    communityVotes = summary?.votes,
                    watchers = stats?.watchers,
                    likes = stats?.favorited ?: stats?.recommended,
                    userRating = _userRatings.value[tmdbId],
                    userWatchCount = _watchPlays.value[tmdbId] ?: 0,
                )
            }
        }

    private suspend fun authedPost(
        call: suspend (bearer: String) -> Response<ResponseBody>,
    ): Response<ResponseBody> {
        // Reads the current token once. A blank token is treated as signed out, as in
        // isAuthenticated.
        val token = settingsRepository.traktAccessToken().first()
            ?.takeIf { it.isNotBlank() }
            ?: error("Non connecté")
        // The Authorization header is "Bearer <token>": postOrThrowResp adds the prefix.
        val res = postOrThrowResp(token, call)
        // On 401, the token is refreshed and the call retried exactly once. The retry's response
        // is returned even if it fails too. If no refreshed token comes back, this throws instead.
        if (res.code() == 401) {
            val refreshed = refreshAccessToken(token) ?: error("Session Trakt expirée")
            return postOrThrowResp(refreshed, call).also { it.errorBody()?.close() }
        }
        res.errorBody()?.close()
        return res
    }

    private fun itemsBody(isMovie: Boolean, tmdbId: Int): TraktItemsRequest {
        // Items are referenced only by tmdb id.
        val ref = TraktItemRef(ids = TraktIds(tmdb = tmdbId))
        return if (isMovie) TraktItemsRequest(movies = listOf(ref))
        else TraktItemsRequest(shows = listOf(ref))
    }

    private fun episodeBody(showTmdbId: Int, season: Int, number: Int): TraktEpisodeHistoryRequest =
        TraktEpisodeHistoryRequest(
            shows = listOf(
                TraktHistoryShow(
                    ids = TraktIds(tmdb = showTmdbId),
                    seasons = listOf(
                        TraktHistorySeason(
                            number = season,
                            episodes = listOf(TraktHistoryEpisode(number = number)),
                        )
                    ),
                )
            )
        )

    private suspend fun postOrThrow(call: suspend (bearer: String) -> Response<ResponseBody>) {
        val res = authedPost(call)
        // Checked after any 401 retry, so the status shown is the final response's.
        if (!res.isSuccessful) error("HTTP ${res.code()}")
    }

    // ── Outbox ───────────────────────────────────────────────────────────── 

    /** Executes one outbox item against the Trakt API. */
    private suspend fun executeOutboxItem(item: TraktOutboxItem) {
        when (item.action) {
            MARK_WATCHED      -> postOrThrow { token -> api.addToHistory(token, clientId, itemsBody(item.isMovie, item.tmdbId)) }
            UNMARK_WATCHED    -> postOrThrow { token -> api.removeFromHistory(token, clientId, itemsBody(item.isMovie, item.tmdbId)) }
            ADD_WATCHLIST     -> postOrThrow { token -> api.addToWatchlist(token, clientId, itemsBody(item.isMovie, item.tmdbId)) }
            REMOVE_WATCHLIST  -> postOrThrow { token -> api.removeFromWatchlist(token, clientId, itemsBody(item.isMovie, item.tmdbId)) }
            RATE -> {
                // A missing rating becomes 1, and any score is clamped to 1..10 before sending, so
                // 0 goes out as 1 and 12 as 10.
                val ref = TraktRatingRef(score = (item.rating ?: 1).coerceIn(1, 10), ids = TraktIds(tmdb = item.tmdbId))
                // Only one of movies or shows is filled, chosen by isMovie, so the same id is
                // never sent under both.
                val body = if (item.isMovie) TraktRatingsRequest(movies = listOf(ref))
                            else TraktRatingsRequest(shows = listOf(ref))
                postOrThrow { token -> api.addRatings(token, clientId, body) }
            }
            REMOVE_RATING -> {
                // Removal carries no score; the entry is picked out by its TMDB id alone.
                val ref = TraktRatingRef(ids = TraktIds(tmdb = item.tmdbId))
                val body = if (item.isMovie) TraktRatingsRequest(movies = listOf(ref))
                            else TraktRatingsRequest(shows = listOf(ref))
                postOrThrow { token -> api.removeRatings(token, clientId, body) }
            }
            // A missing season or episode number is sent as 0 rather than skipping the call.
            MARK_EPISODE_WATCHED   -> postOrThrow { token ->
                api.addEpisodeToHistory(token, clientId,
                    episodeBody(item.tmdbId, item.season ?: 0, item.number ?: 0))
            }
            UNMARK_EPISODE_WATCHED -> postOrThrow { token ->
                api.removeEpisodeFromHistory(token, clientId,
                    episodeBody(item.tmdbId, item.season ?: 0, item.number ?: 0))
            }
        }
    }

    // Sends the item right away; if that fails it is queued in the outbox for a later flush.
    internal suspend fun pushOrEnqueue(item: TraktOutboxItem): Result<Unit> {
        // Saves the local state before the network call, so the update survives even when the push
        // fails.
        persistSnapshot()
        // A failed push still returns success once the item is queued. The result is a failure
        // only if enqueueing also throws.
        return runCatching {
            executeOutboxItem(item)
        }.recoverCatching {
            outbox.enqueue(item)
        }
    }

    suspend fun flushOutbox(): Unit = withContext(Dispatchers.IO) {
        val items = outbox.loadAll()
        if (items.isEmpty()) return@withContext
        val done = mutableSetOf<String>()
        val retry = mutableSetOf<String>()
        for (item in items) {
            runCatching { executeOutboxItem(item) }
                .onSuccess { done.add(item.id) }
                .onFailure { retry.add(item.id) }
        }
        // The outbox is updated only after every item has been tried. Items that failed stay
        // queued and have their attempt count raised.
        outbox.remove(done)
        outbox.incrementAttempts(retry)
    }

    suspend fun rate(isMovie: Boolean, tmdbId: Int, rating: Int): Result<Unit> =
        withContext(Dispatchers.IO) { rate(rating, tmdbId, isMovie) }

    suspend fun removeRating(isMovie: Boolean, tmdbId: Int): Result<Unit> =
        withContext(Dispatchers.IO) {
        // Removing a tmdbId that has no rating leaves the map unchanged, but the removal is still
        // sent.
        _userRatings.value = _userRatings.value - tmdbId

        val item = TraktOutboxItem(
            action = TraktOutboxAction.REMOVE_RATING,
            isMovie = isMovie,
            tmdbId = tmdbId,
        )

        pushOrEnqueue(item)
    }

    suspend fun addToWatchlist(isMovie: Boolean, tmdbId: Int): Result<Unit> =
        withContext(Dispatchers.IO) {
        // The combined set and the movie or show set are both updated, so the two always agree.
        _watchlistTmdbs.value = _watchlistTmdbs.value + tmdbId
        if (isMovie) {
            _watchlistMovieTmdbs.value = _watchlistMovieTmdbs.value + tmdbId
        } else {
            _watchlistShowTmdbs.value = _watchlistShowTmdbs.value + tmdbId
        }

        val item = TraktOutboxItem(
            action = TraktOutboxAction.ADD_WATCHLIST,
            isMovie = isMovie,
            tmdbId = tmdbId,
        )

        pushOrEnqueue(item)
    }

    suspend fun removeFromWatchlist(isMovie: Boolean, tmdbId: Int): Result<Unit> = withContext(Dispatchers.IO) {
        // Optimistic: drop from the cache before the outbox push.
        _watchlistTmdbs.value = _watchlistTmdbs.value - tmdbId
        // The combined set holds ids of both kinds, so a movie and a show with the same id share
        // one entry there.
        if (isMovie) _watchlistMovieTmdbs.value = _watchlistMovieTmdbs.value - tmdbId
        else _watchlistShowTmdbs.value = _watchlistShowTmdbs.value - tmdbId
        // The cache change stays whatever pushOrEnqueue returns, and its Result is passed back
        // unchanged.
        val msg = pushOrEnqueue(TraktOutboxItem(action = TraktOutboxAction.REMOVE_WATCHLIST, isMovie = isMovie, tmdbId = tmdbId))
        msg
    }

    /**
     * The sets are unchanged by repeat calls, but the play count rises on every call: no entry
     * becomes 1, and 2 becomes 3.
     */
    suspend fun markWatched(isMovie: Boolean, tmdbId: Int): Result<Unit> = withContext(Dispatchers.IO) {
        _watchedTmdbs.value = _watchedTmdbs.value + tmdbId
        if (isMovie) _watchedMovieTmdbs.value = _watchedMovieTmdbs.value + tmdbId
        else _watchedShowTmdbs.value = _watchedShowTmdbs.value + tmdbId
        // Bump the cached play count optimistically.
        _watchPlays.value = _watchPlays.value + (tmdbId to ((_watchPlays.value[tmdbId] ?: 0) + 1))
        val msg = pushOrEnqueue(TraktOutboxItem(action = TraktOutboxAction.MARK_WATCHED, isMovie = isMovie, tmdbId = tmdbId))
        msg
    }

    suspend fun unmarkWatched(isMovie: Boolean, tmdbId: Int): Result<Unit> = withContext(Dispatchers.IO) {
        // Removing an absent id does nothing; the play count is deleted outright, not decremented.
        _watchedTmdbs.value = _watchedTmdbs.value - tmdbId
        if (isMovie) _watchedMovieTmdbs.value = _watchedMovieTmdbs.value - tmdbId
        else _watchedShowTmdbs.value = _watchedShowTmdbs.value - tmdbId
        // Drop the title's play count as well.
        _watchPlays.value = _watchPlays.value - tmdbId
        val msg = pushOrEnqueue(TraktOutboxItem(action = TraktOutboxAction.UNMARK_WATCHED, isMovie = isMovie, tmdbId = tmdbId))
        msg
    }

    /**
     * Per-episode mark-watched. Updates the cached set optimistically and
     * pushes or queues the matching outbox item.
     */
    suspend fun markEpisodeWatched(showTmdbId: Int, season: Int, number: Int): Result<Unit> = withContext(Dispatchers.IO) {
        val cur = _watchedEpisodesByShow.value
        val key = EpisodeKey(season, number)
        // orEmpty starts a set for a show's first episode; marking the same season and number
        // again leaves the set unchanged.
        _watchedEpisodesByShow.value = cur + (showTmdbId to (cur[showTmdbId].orEmpty() + key))
        val msg = pushOrEnqueue(TraktOutboxItem(action = TraktOutboxAction.MARK_EPISODE_WATCHED, isMovie = false, tmdbId = showTmdbId, season = season, number = number))
        msg
    }

    /** Retire l'épisode de l'état local, puis pousse (ou met en file) la suppression côté Trakt. */
    suspend fun unmarkEpisodeWatched(showTmdbId: Int, season: Int, number: Int): Result<Unit> = withContext(Dispatchers.IO) {
        // The episode is removed locally before the push, so local state changes whatever the push
        // result. A show left with no episodes keeps an empty set rather than losing its key.
        val current = _watchedEpisodesByShow.value
        _watchedEpisodesByShow.value =
            current + (showTmdbId to (current[showTmdbId].orEmpty() - EpisodeKey(season, number)))

        pushOrEnqueue(
            TraktOutboxItem(
                action = TraktOutboxAction.UNMARK_EPISODE_WATCHED,
                isMovie = false,
                tmdbId = showTmdbId,
                season = season,
                number = number,
            ),
        )
    }

    /**
     * Adds to the Trakt history whatever ids are given: a movie or show goes through [markWatched]
     * (local state, then push or outbox); an episode known only by its own TMDB id is pushed
     * directly, as the per-show episode map needs its season and number.
     */
    suspend fun addToHistory(
        movieTmdbId: Int? = null,
        showTmdbId: Int? = null,
        episodeTmdbId: Int? = null,
    ): Result<Unit> = runCatching {
        movieTmdbId?.let { markWatched(isMovie = true, tmdbId = it).getOrThrow() }
        showTmdbId?.let { markWatched(isMovie = false, tmdbId = it).getOrThrow() }
        episodeTmdbId?.let { id ->
            postOrThrow { token -> api.addToHistory(token, clientId, episodeItemsBody(id)) }
        }
    }

    /** Inverse of [addToHistory], through [unmarkWatched] for movies and shows. */
    suspend fun removeFromHistory(
        movieTmdbId: Int? = null,
        showTmdbId: Int? = null,
        episodeTmdbId: Int? = null,
    ): Result<Unit> = runCatching {
        movieTmdbId?.let { unmarkWatched(isMovie = true, tmdbId = it).getOrThrow() }
        showTmdbId?.let { unmarkWatched(isMovie = false, tmdbId = it).getOrThrow() }
        episodeTmdbId?.let { id ->
            postOrThrow { token -> api.removeFromHistory(token, clientId, episodeItemsBody(id)) }
        }
    }

    private fun episodeItemsBody(episodeTmdbId: Int): TraktItemsRequest =
        TraktItemsRequest(episodes = listOf(TraktItemRef(ids = TraktIds(tmdb = episodeTmdbId))))

    /**
     * A blank token counts as disconnected, the same as null.
     */
    suspend fun isConnected(): Boolean =
        !settingsRepository.traktAccessToken().first().isNullOrBlank()

    /** État de connexion suivi en direct à partir du jeton stocké. */
    fun isConnectedFlow(): Flow<Boolean> = IsConnectedFlow(settingsRepository.traktAccessToken())

    /** [progressPercent] est sur 0..100 ; il est borné à cet intervalle avant l'envoi. */
    suspend fun scrobble(action: String, target: ScrobbleTarget, progressPercent: Double): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // A missing configuration or an absent or blank token yields a successful Result with
            // no network call.
            if (!isConfigured()) return@runCatching
            val token = settingsRepository.traktAccessToken().first()
            if (token.isNullOrBlank()) return@runCatching
            val body = buildScrobbleBody(target, progressPercent)

            var response = api.scrobble(action, "Bearer $token", clientId, body)
            // On a 401 the token is refreshed once and the same body is resent; a second 401 is
            // not retried and fails below as a non-success code. A null refresh result fails with
            // "Session Trakt expirée".
            if (response.code() == 401) {
                val newToken = refreshAccessToken(token)
                    ?: error("Session Trakt expirée")
                response = api.scrobble(action, "Bearer $newToken", clientId, body)
            }
            // The log shows the unclamped value. Locale.US keeps '.' as the decimal separator,
            // e.g. "42.5".
            Log.i(
                "TraktScrobble",
                "$action ${describeTarget(target)} progress=${"%.1f".format(Locale.US, progressPercent)} http=${response.code()}",
            )
            // The error body is closed without being read, so the response is released even on
            // failure.
            response.errorBody()?.close()
            if (!response.isSuccessful) error("Scrobble échoué (${response.code()})")
            // Après un stop, on demande une resynchronisation de la vue globale.
            if (action == "stop") requestSyncSoon()
        }
    }

    private fun describeTarget(t: ScrobbleTarget): String = when (t) {
        is ScrobbleTarget.Movie -> "movie tmdb=${t.tmdbId}"
        is ScrobbleTarget.Episode -> "episode show=${t.showTmdbId} s${t.season}e${t.number}"
    }

    private fun buildScrobbleBody(target: ScrobbleTarget, progress: Double): TraktScrobbleRequest {
        // For example, 104.3 is sent as 100.0 and -2.0 as 0.0.
        val clamped = progress.coerceIn(0.0, 100.0)
        return when (target) {
            is ScrobbleTarget.Movie -> TraktScrobbleRequest(
                movie = TraktMediaRef(TraktIds(target.tmdbId)),
                progress = clamped,
            )
            is ScrobbleTarget.Episode -> TraktScrobbleRequest(
                show = TraktMediaRef(TraktIds(target.showTmdbId)),
                episode = TraktEpisodeRef(target.season, target.number),
                progress = clamped,
            )
        }
    }

    /**
     * Refresh the access token. Returns the new token, or null if no refresh token
     * is available or the refresh failed. A non-null result means a retry with the
     * returned token may succeed.
     */
    private suspend fun refreshAccessToken(staleToken: String? = null): String? = refreshMutex.withLock {
        // Already refreshed by another concurrent call?
        val current = settingsRepository.traktAccessToken().first()?.takeIf { it.isNotBlank() }
        // A caller that waited on the mutex while another refreshed sees a token different from
        // the one it failed with, and reuses it instead of refreshing again. Without staleToken
        // this check is skipped and a refresh always runs.
        if (staleToken != null && current != null && current != staleToken) return@withLock current

        val refresh = settingsRepository.traktRefreshToken().first()
        if (refresh.isNullOrBlank()) return@withLock null

        // Network exceptions yield null without touching stored auth, like a 5xx response.
        val response = runCatching {
            api.refreshToken(
                TraktRefreshRequest(
                    refreshToken = refresh,
                    clientId = clientId,
                    clientSecret = clientSecret,
                ),
            )
        }.getOrNull() ?: return@withLock null

        if (!response.isSuccessful) {
            // Clear auth only when Trakt rejects the refresh request with a client error.
            // A server failure (5xx) must not wipe a still-valid session.
            if (response.code() in 400..499) {
                // Blank values read back as missing, so this clears the stored session.
                settingsRepository.setTraktAuth("", "", null, "")
            }
            return@withLock null
        }

        val token = response.body() ?: return@withLock null
        // A missing or blank access token counts as failure and leaves stored auth unchanged.
        val newAccess = token.accessToken?.takeIf { it.isNotBlank() } ?: return@withLock null
        // The stored user is read back so it survives the rewrite of the other three auth fields.
        val user = settingsRepository.traktUser().first()
        settingsRepository.setTraktAuth(newAccess, token.refreshToken.orEmpty(), token.createdAt, user.orEmpty())
        newAccess
    }

    /** A season and episode number pair. */
    data class EpisodeKey(val season: Int, val number: Int)

    /** One in-progress resume item. */
    data class ResumeItem(
        val isMovie: Boolean,
        val tmdbId: Int,
        val season: Int?,
        val episode: Int?,
        val progress: Double,
    )

    /** Trakt-side stats for the selected show/movie. */
    data class TitleStats(
        val communityRating: Double?,
        val communityVotes: Int?,
        val watchers: Int?,
        val likes: Int?,
        /** The Trakt user's own rating for this title, when rated. */
        val userRating: Int?,
        /** Times the Trakt user has watched this title (0 = never). */
        val userWatchCount: Int,
    )

    /**
     * Every field has a default, so Kotlin generates a no-arg constructor; Gson uses it and keeps
     * these defaults for fields missing from the cached JSON.
     */
    private data class TraktSnapshot(
        val watched: List<Int> = emptyList(),
        val plays: Map<String, Int> = emptyMap(),
        val ratings: Map<String, Int> = emptyMap(),
        val watchlist: List<Int> = emptyList(),
        val watchedMovies: List<Int> = emptyList(),
        val watchedShows: List<Int> = emptyList(),
        val watchlistMovies: List<Int> = emptyList(),
        val watchlistShows: List<Int> = emptyList(),
        val episodes: Map<String, List<String>> = emptyMap()
    )

    data class Watched(
        val movieTmdbIds: Set<Int>,
        val showTmdbIds: Set<Int>,
        /** Trakt plays per TMDb id. */
        val plays: Map<Int, Int> = emptyMap(),
        /** Date du dernier visionnage Trakt par TMDb id. */
        val lastWatchedAt: Map<Int, String> = emptyMap()
    )
    data class Watchlist(val movieTmdbIds: List<Int>, val showTmdbIds: List<Int>)
}
