/*
 * Builds the home-screen state: TMDB trending and popular rows matched against the local playlist
 * library, Trakt watchlist, history and resume rows, recents, continue-watching, favorites,
 * per-title logos and the extras of the focused card. At start, rows are seeded from per-profile
 * JSON files in the cache directory. Then loadTmdb fetches four TMDB lists in parallel, reuses any
 * still-valid in-memory MatchCache, re-matches the rest, writes results back to disk and retries
 * while rows stay empty. Raw TMDB lists, match caches, logo caches and the private
 * MutableStateFlows are shared state, exposed read-only to the UI and mutated by helper classes
 * that receive this view model. Order matters: seeding must finish before the first loadTmdb so
 * the seeded caches count as valid, and refresh nulls every match cache before re-matching or
 * refetching.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalranor.powtv_mobile.data.epg.EpgRepository
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.model.TmdbMovie
import com.jalranor.powtv_mobile.data.model.TmdbTv
import com.jalranor.powtv_mobile.data.model.UserProfile
import com.jalranor.powtv_mobile.data.model.languePreferee
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.repository.TmdbRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.session.UserProfileRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import com.jalranor.powtv_mobile.data.trakt.TraktRepository
import com.jalranor.powtv_mobile.util.AppLanguages
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

/**
 * Hilt-injected view model; most state is internal rather than private because helper objects such
 * as collectors, requests and tasks are handed this@HomeViewModel and read or write it directly.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val repository: PlaylistRepository,
    internal val tmdbRepository: TmdbRepository,
    private val playbackRepository: PlaybackRepository,
    internal val settingsRepository: SettingsRepository,
    internal val sessionRepository: SessionRepository,
    private val epgRepository: EpgRepository,
    private val traktRepository: TraktRepository,
    private val userProfileRepository: UserProfileRepository,
) : ViewModel() {

    // ── Active user profile ──────────────────────────────────────────────────
    val activeUserProfile: StateFlow<UserProfile?> =
        userProfileRepository.activeUserProfile
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Derived from the same repository flow through ProfileNameFlow; WhileSubscribed(5_000) keeps
     * the upstream alive for five seconds after the last collector leaves, so a brief
     * resubscription does not restart it, and the value is null until the first emission.
     */
    val activeUserProfileName: StateFlow<String?> =
        ProfileNameFlow(userProfileRepository.activeUserProfile)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
    // ── Trakt Watchlist ───────────────────────────────────────────────────────
    private val _traktWatchlist = MutableStateFlow<List<PlaylistItem>>(emptyList())
    /**
     * Written only by loadTraktContent: watchlist movies first, then series, resolved to library
     * items and deduplicated by localId; a failed fetch leaves the previous list in place.
     */
    val traktWatchlist: StateFlow<List<PlaylistItem>> = _traktWatchlist

    /** Trakt "playback" entries — items the user has partially watched. */
    private val _traktResume = MutableStateFlow<List<TraktResumeUi>>(emptyList())
    /**
     * Each entry pairs a library item with the Trakt season, episode and progress; entries whose
     * TMDB id has no library match are dropped.
     */
    val traktResume: StateFlow<List<TraktResumeUi>> = _traktResume

    // ── Trakt watch history ────────────────────────────────────────────────────
    // TMDB ids watched in Trakt. The live set from the repository is exposed as
    // [traktWatchedTmdbsLive].
    private val _traktWatchedTmdbs = MutableStateFlow<Set<Int>>(emptySet())
    /**
     * Copied from the repository after disk hydration and again after a successful refreshWatched;
     * reset to empty when Trakt is unconfigured or disconnected, which does not touch the
     * repository's own set.
     */
    val traktWatchedTmdbs: StateFlow<Set<Int>> = _traktWatchedTmdbs

    /** Playlist-mapped Trakt watch history items. */
    private val _traktHistory = MutableStateFlow<List<PlaylistItem>>(emptyList())
    /**
     * At most 25 library items, ordered by Trakt recency; rebuilt only when refreshWatched returns
     * a snapshot.
     */
    val traktHistory: StateFlow<List<PlaylistItem>> = _traktHistory

    /**
     * Passed straight through from the repository, so it keeps updating independently of
     * loadTraktContent and is never cleared by it.
     */
    val traktWatchedTmdbsLive = traktRepository.watchedTmdbs

    // ── TMDB discovery ────────────────────────────────────────────────────────
    internal val _tmdbTrendingMovies = MutableStateFlow<List<MatchedTmdbMovie>>(emptyList())
    /**
     * Trending-movie row. Written by seedFromHomeCache, loadHeroCache, loadTmdb, rematchTmdb and
     * helpers; warmTop10MovieLogos replaces entries with copies that carry transparentLogoUrl;
     * onCleared empties it.
     */
    val tmdbTrendingMovies: StateFlow<List<MatchedTmdbMovie>> = _tmdbTrendingMovies
    internal val _tmdbTrendingSeries = MutableStateFlow<List<MatchedTmdbTv>>(emptyList())
    /**
     * Trending-series row; when no trending show matches, loadTmdb fills it from popular shows
     * instead.
     */
    val tmdbTrendingSeries: StateFlow<List<MatchedTmdbTv>> = _tmdbTrendingSeries
    internal val _tmdbFeaturedMovies = MutableStateFlow<List<MatchedTmdbMovie>>(emptyList())
    /**
     * Popular-movie row; only applied from cache or by helpers here, never matched directly in
     * loadTmdb.
     */
    val tmdbFeaturedMovies: StateFlow<List<MatchedTmdbMovie>> = _tmdbFeaturedMovies
    internal val _tmdbFeaturedSeries = MutableStateFlow<List<MatchedTmdbTv>>(emptyList())
    /**
     * Popular-series row, handled the same way as the popular-movie row.
     */
    val tmdbFeaturedSeries: StateFlow<List<MatchedTmdbTv>> = _tmdbFeaturedSeries

    // Per-row logo maps, kept separate so a movie-logo update does not touch
    // the series row.
    private val _movieLogos = MutableStateFlow<Map<Int, String?>>(emptyMap())
    /**
     * Maps a TMDB movie id to its logo URL; a key with a null value means the lookup already ran
     * and found nothing, and loadMovieLogo checks keys, not values, so that id is not fetched
     * again.
     */
    val movieLogos: StateFlow<Map<Int, String?>> = _movieLogos
    private val _seriesLogos = MutableStateFlow<Map<Int, String?>>(emptyMap())
    /**
     * Same rules as the movie map, keyed by TMDB TV id and filled by loadSeriesLogo.
     */
    val seriesLogos: StateFlow<Map<Int, String?>> = _seriesLogos

    // Focus-driven extras — set when the user focuses a card.
    private val _focusedExtras = MutableStateFlow<FocusedExtras?>(null)
    /**
     * Holds extras for one card at a time; loadFocusedExtras replaces it in up to three stages,
     * each tagged with the card's localId.
     */
    val focusedExtras: StateFlow<FocusedExtras?> = _focusedExtras

    /**
     * Also read by loadTmdb's short debounce and saved as wasLoading by refresh.
     */
    private val _tmdbLoading = MutableStateFlow(false)
    val tmdbLoading: StateFlow<Boolean> = _tmdbLoading

    /** Loading state for the TMDB poster rows; starts as true. */
    internal val _tmdbRowsLoading = MutableStateFlow(true)
    /**
     * Starts true so the rows show a loading state until a seed, a cache hit or a match clears it;
     * loadTmdb's retry loop sets it again while rows stay empty.
     */
    val tmdbRowsLoading: StateFlow<Boolean> = _tmdbRowsLoading

    /**
     * Besides the UI, loadTmdb's retry loop reads it to lengthen its pause from 2.5 s to 8 s and
     * to skip re-matching during an import.
     */
    val isImporting: StateFlow<Boolean> = repository.isImporting
    val playlistExpired: StateFlow<Boolean> = repository.playlistExpired

    /**
     * Cleared at the start of each loadTmdb; a trending failure always writes its message, and the
     * other three requests write only if it is still null.
     */
    private val _tmdbError = MutableStateFlow<String?>(null)
    val tmdbError: StateFlow<String?> = _tmdbError

    // ── Recent history ────────────────────────────────────────────────────────
    internal val _recentChannels = MutableStateFlow<List<PlaylistItem>>(emptyList())
    /**
     * Recently played channels, exposed read-only.
     */
    val recentChannels: StateFlow<List<PlaylistItem>> = _recentChannels

    internal val _recentMovies = MutableStateFlow<List<PlaylistItem>>(emptyList())
    /**
     * Recent movies; warmPlaylistLogos patches found logos into this list in memory.
     */
    val recentMovies: StateFlow<List<PlaylistItem>> = _recentMovies

    internal val _recentSeries = MutableStateFlow<List<PlaylistItem>>(emptyList())
    /**
     * Recent series, logo-patched the same way as recent movies.
     */
    val recentSeries: StateFlow<List<PlaylistItem>> = _recentSeries

    // Continue Watching — paused items with their progress.
    internal val _continueWatching = MutableStateFlow<List<ContinueWatchingUi>>(emptyList())
    /**
     * Fed from playbackRepository.recents through observeContinueWatching, which only passes on
     * changes in ids, positions or durations.
     */
    val continueWatching: StateFlow<List<ContinueWatchingUi>> = _continueWatching

    // ── Favorites ─────────────────────────────────────────────────────────────
    internal val _favorites = MutableStateFlow<List<PlaylistItem>>(emptyList())
    /**
     * Fed by observeFavorites; warmUpHeroLogos also patches logos into its first ten items.
     */
    val favorites: StateFlow<List<PlaylistItem>> = _favorites

    // ── Hidden categories ─────────────────────────────────────────────────────
    internal val _hiddenMovieCategories = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Hidden category names per stream type, one set each for movies, series and live.
     */
    internal val _hiddenSeriesCategories = MutableStateFlow<Set<String>>(emptySet())
    internal val _hiddenLiveCategories = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Tracks the job from observeHidden so refresh can cancel the old observers before starting
     * new ones for the current profile.
     */
    internal var hiddenJob: Job? = null

    // ── TMDB match cache (internal) ───────────────────────────────────────────
    internal var cacheTrending: MatchCache<MatchedTmdbMovie>? = null
    /**
     * The four match caches are only reused when isValid passes: same profile id, same language
     * tag and younger than 24 hours; refresh sets all four to null.
     */
    internal var cacheFeatured: MatchCache<MatchedTmdbMovie>? = null
    internal var cacheFeaturedTv: MatchCache<MatchedTmdbTv>? = null
    internal var cacheSeries: MatchCache<MatchedTmdbTv>? = null
    /**
     * Kept next to the match caches; not read by any member of this class.
     */
    internal var lastMatchedProfileId: String? = null

    /**
     * Raw TMDB results from the last loadTmdb; refresh uses their sizes to decide between
     * refetching and re-matching locally.
     */
    internal var rawTrending: List<TmdbMovie> = emptyList()
    internal var rawFeatured: List<TmdbMovie> = emptyList()
    internal var rawTrendingTv: List<TmdbTv> = emptyList()
    internal var rawFeaturedTv: List<TmdbTv> = emptyList()
    /**
     * Set to the completion time of the last fetch, or to the trending-movies cache file's
     * modified time after a seed; used for the 10-second debounce and for refresh's 24-hour
     * staleness check.
     */
    private var lastTmdbLoadMs: Long = 0L

    // ── Logo cache ────────────────────────────────────────────────────────────
    private val movieLogoCache: MutableMap<Int, String?> = Collections.synchronizedMap(HashMap())
    /**
     * Both logo caches are synchronized maps because loadMovieLogo and loadSeriesLogo run on IO
     * threads from the disk-seeding paths, while their lookups write from viewModelScope
     * coroutines on the main dispatcher.
     */
    private val seriesLogoCache: MutableMap<Int, String?> = Collections.synchronizedMap(HashMap())
    private var logoWarmupJob: Job? = null

    // Focus-extras job — cancelled when user moves away before result arrives
    private var focusedExtrasJob: Job? = null

    // Match cache lifetime: 24 hours.
    private val MATCH_CACHE_TTL_MS = 24 * 60 * 60 * 1_000L

    // ── Fast-path prefix ──────────────────────────────────────────────────────
    internal val FAST_BATCH = 6
    /** Display ceiling — home shows only the top 24 of each row. */
    internal val FULL_LIMIT = 24

    // Max parallel matches.
    internal val matchSemaphore = Semaphore(8)

    // Budget of translation requests.
    private val translationBudget = AtomicInteger(24)

    // The active profile as a single StateFlow.
    internal val _activeProfile = MutableStateFlow<Profile?>(null)
    /**
     * asStateFlow returns a read-only wrapper, so callers cannot cast it back to the mutable flow.
     */
    val activeProfile: StateFlow<Profile?> = _activeProfile.asStateFlow()

    /**
     * Two coroutines: the first runs its steps in sequence, so seeding finishes before loadTmdb
     * checks cache validity; loadTmdb and each observe call launch their own coroutine and return
     * at once, but the legacy migration runs to completion before any observer starts.
     */
    init {
        // Seed from the active profile's home cache, start the TMDB load,
        // migrate legacy data, then start the observers and Trakt content.
        viewModelScope.launch {
            // Uses only the first profile value; a null id makes every cache file name end in
            // "default".
            seedFromHomeCache(sessionRepository.activeProfile.first()?.id)
            loadTmdb()

            // Suspends until done, so the observers and Trakt loading below start only after the
            // migration.
            repository.migrateLegacyDataIfNeeded()
            observeActiveProfile()
            observeVidageCache()
            observeContinueWatching()
            observeFavorites()
            // Started last, after all observers have been launched.
            loadTraktContent()
        }
        // Debounce 800 ms so a burst of playlist updates collapses into one reload.
        viewModelScope.launch {
            // Debounce waits for 800 ms of silence: events at 0, 500 and 1000 ms produce a single
            // refresh at about 1800 ms.
            repository.playlistUpdateEvent
                .debounce(800)
                .collect(RefreshCollector(this@HomeViewModel))
        }
    }

    /**
     * Load Trakt-backed content. State hydrated from disk is published
     * first; then watched history, watchlist and resume progress are
     * fetched from Trakt and resolved to library items by TMDB id.
     * All Trakt state is cleared when Trakt is not configured or not
     * connected.
     */
    fun loadTraktContent() {
        // Runs in two phases: cheap disk state is published first, then network results replace
        // each row independently as its call succeeds.
        viewModelScope.launch {
            // Phase 1: hydrate from disk.
            runCatching { traktRepository.hydrateFromDisk() }
            // Disk hydration errors are swallowed, so the watched set is published from whatever
            // the repository already holds.
            _traktWatchedTmdbs.value = traktRepository.watchedTmdbs.value

            // Both checks must pass; otherwise all four Trakt flows are emptied, while the
            // repository's own live watched set is left as is.
            if (!traktRepository.isConfigured() || !traktRepository.isConnected()) {
                _traktWatchlist.value = emptyList()
                _traktResume.value = emptyList()
                _traktWatchedTmdbs.value = emptySet()
                _traktHistory.value = emptyList()
                return@launch
            }

            // Library lookups below are scoped to this profile id; a null id is passed through
            // unchanged.
            val profileId = sessionRepository.activeProfile.first()?.id

            // Phase 2: refresh watched history, watchlist and resume progress.
            traktRepository.refreshWatched()?.let { snapshot ->
                _traktWatchedTmdbs.value = traktRepository.watchedTmdbs.value
                // Movie and show ids are joined, ordered by LastWatchedComparator over the
                // snapshot and capped at 60 before any library lookup.
                val recentTmdbs = (snapshot.movieTmdbIds + snapshot.showTmdbIds)
                    .sortedWith(LastWatchedComparator(snapshot))
                    .take(60)
                // Splits the ranked ids back by kind while keeping the ranking; an id present in
                // both sets goes to both lookups.
                val movieIds = recentTmdbs.filter { it in snapshot.movieTmdbIds }
                val movieItems = repository.getItemsByTmdbIds(
                    com.jalranor.powtv_mobile.data.model.StreamType.MOVIE, movieIds, profileId
                )
                val showIds = recentTmdbs.filter { it in snapshot.showTmdbIds }
                val showItems = repository.getItemsByTmdbIds(
                    com.jalranor.powtv_mobile.data.model.StreamType.SERIES, showIds, profileId
                )
                // Re-order to Trakt's recency ranking.
                val byTmdb = (showItems + movieItems)
                    .mapNotNull { it.tmdbId?.let { id -> id to it } }
                    .toMap()
                // Maps each ranked id back to its item. toMap keeps the last pair for a duplicate
                // key, and movies come after shows, so when a movie and a show share a TMDB id the
                // movie wins; the result is then deduplicated by localId and cut to 25.
                _traktHistory.value = recentTmdbs
                    .mapNotNull { byTmdb[it] }
                    .distinctBy { it.localId }
                    .take(25)
            }
            // Runs even when refreshWatched returned null; only a successful Result updates the
            // watchlist.
            traktRepository.fetchWatchlist().onSuccess { watchlist ->
                val watchlistMovies = repository.getItemsByTmdbIds(
                    com.jalranor.powtv_mobile.data.model.StreamType.MOVIE,
                    watchlist.movieTmdbIds,
                    profileId
                )
                val watchlistSeries = repository.getItemsByTmdbIds(
                    com.jalranor.powtv_mobile.data.model.StreamType.SERIES,
                    watchlist.showTmdbIds,
                    profileId
                )
                // Movies come before series, and an item matched by both lookups is kept once.
                _traktWatchlist.value = (watchlistMovies + watchlistSeries).distinctBy { it.localId }
            }
            // Each Trakt resume entry is resolved against the library map for its kind.
            traktRepository.fetchResume().onSuccess { resumeItems ->
                val movieTmdbIds = resumeItems.filter { it.isMovie }.map { it.tmdbId }
                val showTmdbIds = resumeItems.filter { !it.isMovie }.map { it.tmdbId }

                val movies = repository.getItemsByTmdbIds(
                    com.jalranor.powtv_mobile.data.model.StreamType.MOVIE,
                    movieTmdbIds,
                    profileId
                ).associateBy { it.tmdbId }

                val shows = repository.getItemsByTmdbIds(
                    com.jalranor.powtv_mobile.data.model.StreamType.SERIES,
                    showTmdbIds,
                    profileId
                ).associateBy { it.tmdbId }

                // Entries without a library match are dropped; several episodes of the same show
                // resolve to one item, so distinctBy below keeps only the first in Trakt's order.
                val resolved = resumeItems.mapNotNull { ri ->
                    val item = if (ri.isMovie) movies[ri.tmdbId] else shows[ri.tmdbId]
                    item?.let {
                        TraktResumeUi(
                            item = it,
                            isMovie = ri.isMovie,
                            season = ri.season,
                            episode = ri.episode,
                            progress = ri.progress
                        )
                    }
                }
                _traktResume.value = resolved.distinctBy { it.item.localId }
            }
        }
    }

    /**
     * Returns a playable target for a Trakt resume entry: movies use the stored stream URL as is,
     * series need an Xtream lookup, and any missing piece or failed fetch yields null.
     */
    suspend fun resolveResumePlayback(resume: TraktResumeUi): ResumePlayback? {
        val item = resume.item
        if (resume.isMovie) {
            return ResumePlayback(item.streamUrl, item.localId, seriesId = null, episodeId = null)
        }
        // For series, the playlist item's id is used as the Xtream series id.
        val seriesId = item.id ?: return null
        val season = resume.season ?: return null
        val episodeNum = resume.episode ?: return null
        // Needs an active profile with a base URL; its credentials are read below.
        val profile = sessionRepository.activeProfile.first() ?: return null
        val baseUrl = profile.xtreamBaseUrl
        if (baseUrl.isNullOrBlank()) return null
        val playerApi = baseUrl.formatHomeUrl() + "player_api.php"
        // runCatching turns any exception from the series-info request into null, as does a null
        // response.
        val info = runCatching {
            repository.fetchSeriesInfo(
                playerApi,
                profile.xtreamUsername.orEmpty(),
                profile.xtreamPassword.orEmpty(),
                seriesId
            )
        }.getOrNull() ?: return null
        // Searches every season group and takes the first episode whose season and number both
        // match.
        val episode = info.episodes
            ?.values?.flatten()
            ?.firstOrNull { it.season == season && it.episodeNum == episodeNum }
            ?: return null
        // A missing or blank container extension falls back to mp4.
        val ext = episode.containerExtension?.takeIf { it.isNotBlank() } ?: "mp4"
        // Xtream series stream path: series/<user>/<password>/<episode id>.<ext> under the
        // normalized base URL.
        val streamUrl = baseUrl.formatHomeUrl() +
                "series/${profile.xtreamUsername}/${profile.xtreamPassword}/${episode.id}.$ext"
        // The episode id is kept as Int only when it parses; otherwise episodeId is null.
        return ResumePlayback(streamUrl, item.localId, seriesId, episode.id.toIntOrNull())
    }

    private fun String.formatHomeUrl(): String {
        val t = trim()
        val u = if (t.startsWith("http://") || t.startsWith("https://")) t else "http://$t"
        return if (u.endsWith("/")) u else "$u/"
    }

    /**
     * Read fresh on each access, so a language switch changes cache validity and cache file names
     * at once.
     */
    internal val currentLang: String
        get() = AppLanguages.tmdbTag()

    /**
     * Language passed to title matching in matchViaTranslations.
     */
    internal val preferLanguage: String
        get() = languePreferee()

    // Un cache de correspondances n'est valable que pour le même profil, la même langue et dans le TTL.
    private fun <T> MatchCache<T>?.isValid(profileId: String?): Boolean {
        if (this == null) return false
        if (this.profileId != profileId) return false
        if (this.lang != currentLang) return false
        // Strict comparison: a cache stamped 23 hours ago is valid, one stamped exactly 24 hours
        // ago is not.
        return System.currentTimeMillis() - this.tsMs < MATCH_CACHE_TTL_MS
    }

    /**
     * Collects settingsRepository.cacheVide for the life of viewModelScope, passing each value to
     * VidageCacheCollector.
     */
    private fun observeVidageCache() {
        viewModelScope.launch {
            settingsRepository.cacheVide.collect(VidageCacheCollector(this@HomeViewModel))
        }
    }

    /**
     * Collects every active-profile emission for the life of viewModelScope through
     * ObserveActiveProfileCollector.
     */
    private fun observeActiveProfile() {
        viewModelScope.launch {
            sessionRepository.activeProfile.collect(ObserveActiveProfileCollector(this@HomeViewModel))
        }
    }

    /**
     * Fire-and-forget: the refresher runs on IO and its outcome is not reported to the caller.
     */
    internal fun refreshActiveProfileIfNeeded(profile: Profile) {
        viewModelScope.launch(Dispatchers.IO) {
            ActiveProfileRefresher(profile, this@HomeViewModel).execute()
        }
    }

    /**
     * Returns the parent job, so cancelling it (as refresh does) also cancels all three category
     * observers launched inside it.
     */
    internal fun observeHidden(profileId: String?): Job =
        viewModelScope.launch(Dispatchers.IO) {
            try {
                launch { HiddenLiveObserver(this@HomeViewModel, profileId).observe() }
                launch { HiddenMoviesObserver(this@HomeViewModel, profileId).observe() }
                launch { HiddenSeriesObserver(this@HomeViewModel, profileId).observe() }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    // --- TMDB Rows ---

    // Refresh delle righe TMDB: fetch live se mancano dati o sono scaduti (24h), altrimenti rematchTmdb locale.
    fun refresh() {
        // Decides between a live TMDB fetch and a local re-match, and restarts the hidden-category
        // observers either way.
        viewModelScope.launch {
            // Captured before forcing loading to true, so the fetch branch can tell whether a load
            // was already under way.
            val wasLoading = _tmdbLoading.value
            _tmdbLoading.value = true
            _tmdbRowsLoading.value = true
            val profile = sessionRepository.activeProfile.first()
            val pid = profile?.id
            // Riavvia l'osservazione dei contenuti nascosti per il profilo corrente.
            hiddenJob?.cancel()
            // The previous hiddenJob is cancelled first, so at most one set of observers follows
            // the profile read here.
            hiddenJob = observeHidden(pid)
            val now = System.currentTimeMillis()
            // True when any of the four raw lists has content.
            val hasData = rawTrending.isNotEmpty() || rawFeatured.isNotEmpty() || rawTrendingTv.isNotEmpty() || rawFeaturedTv.isNotEmpty()
            // && binds tighter than ||: missing when both movie lists have fewer than five items
            // or both TV lists do; for example, trending 20, popular 3, trendingTv 2, popularTv 4
            // gives true through the TV pair.
            val missingRows = rawTrending.size < 5 && rawFeatured.size < 5 || rawTrendingTv.size < 5 && rawFeaturedTv.size < 5
            // Invalida le cache di match in memoria.
            cacheTrending = null
            cacheFeatured = null
            cacheSeries = null
            cacheFeaturedTv = null
            // Fetch live quando: nessun dato in memoria, righe incomplete, oppure scaduto.
            val needsFetch = !hasData || missingRows || (now - lastTmdbLoadMs) > 24 * 60 * 60 * 1000L
            if (needsFetch) {
                // Clears the flag set above unless a load was already running, so loadTmdb's
                // debounce (which needs the flag true) does not drop this request.
                if (!wasLoading) _tmdbLoading.value = false
                loadTmdb()
            } else {
                // Caches were just nulled, so this only launches a background re-match of all four
                // rows, and the flags below clear before that finishes.
                rematchTmdb(pid)
                _tmdbLoading.value = false
                _tmdbRowsLoading.value = false
                warmUpHeroLogos()
            }
        }
    }

    // Cache file for matched items (survives process death)
    // Returns: context.cacheDir/hero_<type>_<lang>_<profileId>.json
    internal fun getHeroCacheFile(type: String, profileId: String?): File {
        val lang = AppLanguages.tmdbTag()
        return File(context.cacheDir, "hero_${type}_${lang}_${profileId ?: "default"}.json")
    }

    // Immediate: load on-disk matched items e emit al UI before any network call
    // Does NOT do a full TMDB reload
    internal fun loadHeroCache(profileId: String?) {
        // Reads only the trending movie and series files; a missing file empties the matching row,
        // while an existing but empty list leaves the row unchanged.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Movies
                val mFile = getHeroCacheFile("movies", profileId)
                if (mFile.exists()) {
                    val json = mFile.readText()
                    // The TypeToken subclass carries the generic list type past erasure so Gson
                    // builds MatchedTmdbMovie elements.
                    val list = Gson().fromJson<List<MatchedTmdbMovie>>(json, MovieListTypeToken().type)
                    if (list.isNotEmpty()) {
                        _tmdbTrendingMovies.value = list
                        // Requests a logo for each restored title; ids already present in the logo
                        // map or cache cost no network call.
                        list.forEach { loadMovieLogo(it.tmdb.id) }
                    }
                } else {
                    _tmdbTrendingMovies.value = emptyList()
                }
                // Series
                val sFile = getHeroCacheFile("series", profileId)
                if (sFile.exists()) {
                    val json = sFile.readText()
                    // Same restore path for series, with the TV list type.
                    val list = Gson().fromJson<List<MatchedTmdbTv>>(json, TvListTypeToken().type)
                    if (list.isNotEmpty()) {
                        _tmdbTrendingSeries.value = list
                        list.forEach { loadSeriesLogo(it.tmdb.id) }
                    }
                } else {
                    _tmdbTrendingSeries.value = emptyList()
                }
            } catch (e: Exception) {
                // Any read or parse error is only printed; rows keep their current values.
                e.printStackTrace()
            }
        }
    }

    // Persist matched items on-disk
    internal fun saveHeroCache(
        movies: List<MatchedTmdbMovie>? = null,
        series: List<MatchedTmdbTv>? = null,
        featuredMovies: List<MatchedTmdbMovie>? = null,
        featuredSeries: List<MatchedTmdbTv>? = null,
        profileId: String?
    ) {
        // Returns immediately; the write runs later on IO, so a read right after this call may
        // still see the old file.
        viewModelScope.launch(Dispatchers.IO) {
            SaveHeroCacheTask(movies, this@HomeViewModel, profileId, series, featuredMovies, featuredSeries)()
        }
    }

    // Read on-disk cache per tipo. Ritorna list o null se mancante/invalida
    private fun readMoviesCache(type: String, profileId: String?): List<MatchedTmdbMovie>? = try {
        // A missing file gives null, and so does any exception, including malformed JSON.
        val f = getHeroCacheFile(type, profileId)
        if (f.exists()) Gson().fromJson(f.readText(), MoviesCacheType().type) else null
    } catch (e: Exception) { null }

    /**
     * Same contract as readMoviesCache, for series lists.
     */
    private fun readSeriesCache(type: String, profileId: String?): List<MatchedTmdbTv>? = try {
        val f = getHeroCacheFile(type, profileId)
        if (f.exists()) Gson().fromJson(f.readText(), SeriesCacheType().type) else null
    } catch (e: Exception) { null }

    // Returns true se i film trending sono stati seedati
    // Seed dalla cache on-disk: popola trending rows + featured rows senza network
    private suspend fun seedFromHomeCache(profileId: String?): Boolean = withContext(Dispatchers.IO) {
        // Seeds all four rows from disk without network and promotes large enough lists to match
        // caches; returns true only when the trending-movie list was seeded.
        try {
            // Read once so all four caches are stamped with the same language tag.
            val curLang = currentLang
            val movies = readMoviesCache("movies", profileId)
            val series = readSeriesCache("series", profileId)
            val fMovies = readMoviesCache("featured_movies", profileId)
            val fSeries = readSeriesCache("featured_series", profileId)
            var anyLoaded = false
            if (movies != null && movies.isNotEmpty()) {
                _tmdbTrendingMovies.value = movies
                // Only a list of at least ten items becomes a match cache, stamped with the file's
                // modified time: seven cached movies are shown, but loadTmdb will still re-match
                // the trending row.
                if (movies.size >= 10) {
                    cacheTrending = MatchCache(movies, profileId, getHeroCacheFile("movies", profileId).lastModified(), curLang)
                }
                // Only trending movies set this flag; seeded series or popular rows alone leave it
                // false.
                anyLoaded = true
                movies.forEach { loadMovieLogo(it.tmdb.id) }
            }
            if (series != null && series.isNotEmpty()) {
                _tmdbTrendingSeries.value = series
                if (series.size >= 10) {
                    cacheSeries = MatchCache(series, profileId, getHeroCacheFile("series", profileId).lastModified(), curLang)
                }
                // Series logos are requested here; the popular rows below get none at this stage.
                series.forEach { loadSeriesLogo(it.tmdb.id) }
            }
            if (fMovies != null && fMovies.isNotEmpty()) {
                _tmdbFeaturedMovies.value = fMovies
                if (fMovies.size >= 10) {
                    cacheFeatured = MatchCache(fMovies, profileId, getHeroCacheFile("featured_movies", profileId).lastModified(), curLang)
                }
            }
            if (fSeries != null && fSeries.isNotEmpty()) {
                _tmdbFeaturedSeries.value = fSeries
                if (fSeries.size >= 10) {
                    cacheFeaturedTv = MatchCache(fSeries, profileId, getHeroCacheFile("featured_series", profileId).lastModified(), curLang)
                }
            }
            if (anyLoaded) {
                // Takes the trending-movie file's modified time, so refresh's 24-hour check
                // measures the age of the cached data.
                lastTmdbLoadMs = getHeroCacheFile("movies", profileId).lastModified()
                // Se abbiamo seedato dalla cache home, smetti subito i caricamenti
                _tmdbRowsLoading.value = false
            }
            anyLoaded
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure counts as nothing seeded.
            false
        }
    }

    /**
     * Recharge les rows TMDB : récupère les quatre listes brutes en parallèle,
     * applique les caches valides, re-matche les rows manquantes puis réessaie
     * tant que les rows restent vides.
     */
    private fun loadTmdb() {
        // Only the launched coroutine does the work; the function returns at once.
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            // Debounce court : évite deux chargements quasi simultanés.
            if (now - lastTmdbLoadMs < 10_000 && _tmdbLoading.value) return@launch
            val initialProfile = sessionRepository.activeProfile.first()
            val pid = initialProfile?.id
            // Si les caches trending et séries sont valides pour ce profil, on n'affiche
            // PAS le bloc "chargement" : les caches sont appliqués ci-dessous.
            val allCachesValid = cacheTrending.isValid(pid) && cacheSeries.isValid(pid)
            _tmdbLoading.value = true
            if (!allCachesValid) _tmdbRowsLoading.value = true
            _tmdbError.value = null
            // Each load gets a fresh budget of 24 translation lookups for matchViaTranslations.
            translationBudget.set(24)
            // Bascule de langue de l'affichage des logos : purge les anciens logos
            // (autre langue) pour repartir propre.
            if (tmdbRepository.consumeLogoLanguageChange()) {
                // Failures while clearing stored logos are ignored so the load continues.
                runCatching { repository.clearAllTmdbLogos() }
            }

            // Appels TMDB lancés EN PARALLÈLE (4 requêtes indépendantes).
            val dTrending = async { TrendingMoviesRequest(this@HomeViewModel).load() }
            val dFeatured = async { fetchPopularMovies(this@HomeViewModel) }
            val dTrendingTv = async { TrendingTvRequest(this@HomeViewModel).load() }
            val dFeaturedTv = async { fetchPopularTv(this@HomeViewModel) }

            // A trending failure always records its message, with a fallback text when it has
            // none; later failures only fill an empty error.
            dTrending.await().onFailure { _tmdbError.value = it.message ?: "Erreur TMDB" }
            rawTrending = dTrending.await().getOrNull() ?: emptyList()

            // Popular-movie failure is recorded only if trending did not fail; a failed request
            // leaves its raw list empty.
            dFeatured.await().onFailure { if (_tmdbError.value == null) _tmdbError.value = it.message }
            rawFeatured = dFeatured.await().getOrNull() ?: emptyList()

            dTrendingTv.await().onFailure { if (_tmdbError.value == null) _tmdbError.value = it.message }
            rawTrendingTv = dTrendingTv.await().getOrNull() ?: emptyList()

            dFeaturedTv.await().onFailure { if (_tmdbError.value == null) _tmdbError.value = it.message }
            rawFeaturedTv = dFeaturedTv.await().getOrNull() ?: emptyList()
            // Stamped after all four awaits, so the debounce window starts when the fetch ends.
            lastTmdbLoadMs = System.currentTimeMillis()

            Log.i(
                "HomeMatch",
                "TMDB raw: trending=${rawTrending.size} featured=${rawFeatured.size} trendingTv=${rawTrendingTv.size} featuredTv=${rawFeaturedTv.size} err=${_tmdbError.value}"
            )

            // Profil re-lu APRÈS les awaits : il a pu changer pendant l'attente TMDB.
            val currentPid = sessionRepository.activeProfile.first()?.id
            // Reads each cache field once into a local, so the validity check and the items
            // applied below refer to the same object even if another coroutine replaces the field
            // meanwhile.
            val trendingHit = cacheTrending
            val featuredHit = cacheFeatured
            val tvHit = cacheSeries
            val featuredTvHit = cacheFeaturedTv
            val trendingValid = trendingHit.isValid(currentPid)
            val featuredValid = featuredHit.isValid(currentPid)
            val tvValid = tvHit.isValid(currentPid)
            val featuredTvValid = featuredTvHit.isValid(currentPid)

            // Each valid cache is applied on its own, whatever the state of the others.
            if (trendingValid) { trendingHit?.items?.let { _tmdbTrendingMovies.value = it } }
            // A valid trending cache with fewer than ten items is topped up in a child coroutine,
            // without blocking the rest of the load.
            if (trendingValid && _tmdbTrendingMovies.value.size < 10) {
                launch { topUpTrendingMovies(this@HomeViewModel, currentPid) }
            }
            if (featuredValid) { featuredHit?.items?.let { _tmdbFeaturedMovies.value = it } }
            if (tvValid) { tvHit?.items?.let { _tmdbTrendingSeries.value = it } }
            if (featuredTvValid) { featuredTvHit?.items?.let { _tmdbFeaturedSeries.value = it } }

            // === Cache chaud ===
            if (trendingValid && featuredValid && tvValid && featuredTvValid) {
                // Tous les caches valides : aucun re-matching nécessaire.
                // Affiche les données cachées.
                _tmdbLoading.value = false
                // All four caches valid: no matching runs, and the rows show cached data at once.
                _tmdbRowsLoading.value = false
                // Prefetch starts in a child coroutine while the catch-up check below runs.
                launch { prefetchTmdbAfterRows(this@HomeViewModel) }
                // Pas d'return : on continue vers le rattrapage ci-dessous.
            } else {
                // Core TMDB (rows hero) d'abord, rapide.
                if (!trendingValid) {
                    // Trending movies are matched up to ten, then topped up from popular and
                    // now-playing movies, and the result is written to disk.
                    val matched = matchMoviesSlice(rawTrending, currentPid, 10)
                    val topped = topUpMoviesTo10(matched, currentPid, rawFeatured)
                    _tmdbTrendingMovies.value = topped
                    saveHeroCache(movies = topped, profileId = currentPid)
                }
                if (!tvValid) {
                    // Only the first FAST_BATCH (6) trending shows are matched; when none match,
                    // the first six popular shows are tried instead.
                    val tv = rawTrendingTv.take(FAST_BATCH)
                    val tvResult = matchSeriesSlice(tv, currentPid, FAST_BATCH)
                    val series = if (tvResult.isEmpty()) {
                        matchSeriesSlice(rawFeaturedTv.take(FAST_BATCH), currentPid, FAST_BATCH)
                    } else tvResult
                    _tmdbTrendingSeries.value = series
                    saveHeroCache(series = series, profileId = currentPid)
                }
                // The main loading flag clears here, before loadTmdbRows finishes the remaining
                // rows in a child coroutine.
                _tmdbLoading.value = false
                // The four validity flags tell loadTmdbRows which rows still need matching.
                launch { loadTmdbRows(this@HomeViewModel, currentPid, featuredValid, featuredTvValid, trendingValid, tvValid) }
            }

            // === Rattrapage : rows encore vides malgré les données chargées ===
            // On relance rematchTmdb tant que les rows sont vides, 24 passes max.
            // Pendant un import en cours, l'intervalle passe de 2,5 s à 8 s.
            val rowsEmpty = _tmdbTrendingMovies.value.isEmpty() && _tmdbTrendingSeries.value.isEmpty()
            val hasAnyRaw = rawTrending.isNotEmpty() || rawTrendingTv.isNotEmpty() ||
                rawFeatured.isNotEmpty() || rawFeaturedTv.isNotEmpty()
            // Retries only when TMDB returned data but nothing matched. There are at most 24
            // passes, so about 60 s at 2.5 s each, or up to 192 s when an import is running the
            // whole time; skipped passes still count.
            if (rowsEmpty && hasAnyRaw) {
                _tmdbRowsLoading.value = true
                try {
                    for (attempt in 1..24) {
                        delay(if (repository.isImporting.value) 8000L else 2500L)
                        // Exits as soon as any writer, such as the loadTmdbRows child, has filled
                        // either row.
                        if (_tmdbTrendingMovies.value.isNotEmpty() || _tmdbTrendingSeries.value.isNotEmpty()) break
                        // Si l'import est actif, on laisse le prochain tick réessayer.
                        if (repository.isImporting.value) continue
                        // hasItemsForProfile protégé : en cas d'échec on considère
                        // qu'il n'y a PAS d'items.
                        val hasItems = currentPid != null &&
                            runCatching { repository.hasItemsForProfile(currentPid) }.getOrDefault(false)
                        if (!hasItems) continue
                        // rematchTmdb runs its real matching in a separate coroutine when caches
                        // are stale, so rows filled by it are usually seen on the next pass rather
                        // than by the check below.
                        rematchTmdb(currentPid)
                        if (_tmdbTrendingMovies.value.isNotEmpty() || _tmdbTrendingSeries.value.isNotEmpty()) {
                            // Rows remplies : préchauffe les logos puis sort.
                            warmUpHeroLogos()
                            break
                        }
                    }
                } finally {
                    // In finally, so the placeholder is cleared even when the loop is cancelled.
                    _tmdbRowsLoading.value = false
                }
            }

            // Préchauffe les logos hero.
            warmUpHeroLogos()

            // Logo loading and the profile preload run on IO, detached from the steps above.
            launch(Dispatchers.IO) { warmLogosAndRefresh(currentPid) }
        }
    }

    // Après le chargement : logos des rangées hero en mémoire, puis préchargement du catalogue
    // et de l'EPG du profil.
    private suspend fun warmLogosAndRefresh(profileId: String?) {
        // Loads logos for both trending rows, then preloads catalogue data for the profile.
        _tmdbTrendingMovies.value.forEach { loadMovieLogo(it.tmdb.id) }
        _tmdbTrendingSeries.value.forEach { loadSeriesLogo(it.tmdb.id) }
        // A null profile id returns before preloading.
        preloadTmdbProfile(this, profileId ?: return)
    }

    /**
     * Applies every still-valid cache at once, then launches RematchTmdbTask for the rest on
     * viewModelScope. It returns before that task finishes, and cancelling the caller does not
     * cancel the task.
     */
    internal suspend fun rematchTmdb(profileId: String?) {
        val prevTrending = cacheTrending
        val prevFeatured = cacheFeatured
        val prevSeries = cacheSeries
        val prevFeaturedTv = cacheFeaturedTv

        val ok1 = prevTrending.isValid(
            profileId
        )
        val ok2 = prevFeatured.isValid(
            profileId
        )
        val ok3 = prevSeries.isValid(
            profileId
        )
        val ok4 = prevFeaturedTv.isValid(
            profileId
        )
        // A valid cache whose items are null leaves the row untouched.
        if (ok1 && prevTrending != null) {
            prevTrending.items?.let { _tmdbTrendingMovies.value = it }
        }
        if (ok2 && prevFeatured != null) {
            prevFeatured.items?.let { _tmdbFeaturedMovies.value = it }
        }
        if (ok3 && prevSeries != null) {
            prevSeries.items?.let { _tmdbTrendingSeries.value = it }
        }
        if (ok4 && prevFeaturedTv != null) {
            prevFeaturedTv.items?.let { _tmdbFeaturedSeries.value = it }
        }

        // The launched task gets all four validity flags so it can rebuild only the stale rows.
        if (!(ok1 && ok2 && ok3 && ok4)) {
            // Only the rows whose cache is stale are matched again
            viewModelScope.launch {
                RematchTmdbTask(ok1, this@HomeViewModel, profileId, ok2, ok3, ok4).run()
            }
        }
    }

    /**
     * Fallback match through alternate TMDB titles, limited by a budget that loadTmdb resets to
     * 24.
     */
    internal suspend fun matchViaTranslations(type: StreamType, tmdbId: Int, year: Int?, profileId: String?): PlaylistItem? {
        // Each lookup spends one unit of the translation budget
        if (translationBudget.getAndDecrement() <= 0) return null

        // Both the Result failure and any thrown exception become null, and null means no match.
        val candidates = runCatching {
            (if (type == StreamType.MOVIE) tmdbRepository.getMovieTitleCandidates(tmdbId, null) else tmdbRepository.getTvTitleCandidates(
                tmdbId,
                null
            )).getOrNull()
        }.getOrNull()
        if (candidates.isNullOrEmpty()) return null

        // At most the first 40 title candidates are sent to the matcher.
        val titles = candidates.take(40)
        val lang = preferLanguage
        return repository.findBestMatchByAnyTitle(type, titles, lang, year, profileId, tmdbId, true)
    }

    /**
     * Pads a matched trending list toward ten with popular movies, then now-playing movies, never
     * repeating a localId. Example: 6 trending matches plus 8 new popular matches gives 14,
     * returned without the now-playing request; the result can exceed ten.
     */
    internal suspend fun topUpMoviesTo10(
        current: List<MatchedTmdbMovie>,
        profileId: String?,
        rawFeatured: List<TmdbMovie>
    ): List<MatchedTmdbMovie> {
        // A list that already has ten items is returned unchanged, with no extra matching.
        if (current.size >= 10) return current
        var result = current

        if (rawFeatured.isNotEmpty()) {
            val existingIds = current.map { it.localId }.toHashSet()
            val featuredMatched = matchMoviesSlice(
                source = rawFeatured,
                profileId = profileId,
                limit = FULL_LIMIT
            ).filter { it.localId !in existingIds }
            result = result + featuredMatched
        }
        if (result.size >= 10) return result

        // A failed now-playing request is treated as an empty list, leaving the result short.
        val nowPlaying = tmdbRepository.getNowPlayingMovies().getOrNull() ?: emptyList()

        if (nowPlaying.isEmpty()) return result

        val existingIds2 = result.map { it.localId }.toHashSet()
        // Only now-playing matches whose localId is not already in the result are appended.
        val npMatched = matchMoviesSlice(
            source = nowPlaying,
            profileId = profileId,
            limit = FULL_LIMIT
        ).filter { it.localId !in existingIds2 }

        return result + npMatched
    }

    /**
     * Matching runs in parallel, at most eight at a time (matchSemaphore). Results keep the source
     * order and are capped at [limit] distinct playlist items.
     */
    internal suspend fun matchMoviesSlice(source: List<TmdbMovie>, profileId: String?, limit: Int): List<MatchedTmdbMovie> =
        coroutineScope { MatchMoviesSlice(source, limit, profileId, this@HomeViewModel).matchAll(this) }

    /**
     * Delegates to the four-argument matchSeriesSlice, passing this view model along with the
     * source, limit and profile id.
     */
    internal suspend fun matchSeriesSlice(source: List<TmdbTv>, profileId: String?, limit: Int): List<MatchedTmdbTv> =
        matchSeriesSlice(source, limit, this, profileId)

    /**
     * Warms TMDB detail bundles for a few top titles on IO; the returned bundles are discarded
     * here.
     */
    internal fun prefetchTmdbBundles() {
        viewModelScope.launch(Dispatchers.IO) {
            // Up to six trending ids come first, so popular movies only fill in when trending has
            // fewer than six distinct ids; for shows, four from each list are pooled, leaving at
            // most six.
            val movieIds = (rawTrending.take(6) + rawFeatured.take(6)).map { it.id }.distinct().take(6)

            val tvIds = (rawTrendingTv.take(4) + rawFeaturedTv.take(4)).map { it.id }.distinct().take(6)

            for (id in movieIds) {
                tmdbRepository.getMovieBundle(id)
                // A 60 ms pause between requests spaces out the calls.
                delay(60)
            }
            for (id in tvIds) {
                tmdbRepository.getTvBundle(id)
                delay(60)
            }
        }
    }

    private fun observeContinueWatching() {
        viewModelScope.launch(Dispatchers.IO) {
            // Emits only when the list size changes or an item's localId, positionMs or durationMs
            // changes; edits to other fields are filtered out.
            playbackRepository.recents
                .distinctUntilChanged { left, right ->
                    left.size == right.size && left.zip(right).all { (a, b) ->
                        a.localId == b.localId && a.positionMs == b.positionMs && a.durationMs == b.durationMs
                    }
                }
                .collect(ContinueWatchingCollector(this@HomeViewModel))
        }
    }

    private fun observeFavorites() {
        viewModelScope.launch(Dispatchers.IO) {
            // Default equality: emits only when the favorites list differs from the previous one.
            repository.getFavorites().distinctUntilChanged().collect(FavoritesCollector(this@HomeViewModel))
        }
    }

    fun removeFromContinueWatching(localId: Int) {
        // Only asks the playback repository to remove the entry; the row updates when its recents
        // flow emits.
        viewModelScope.launch { playbackRepository.remove(localId) }
    }

    /**
     * Builds an Xtream episode URL for a paused series entry. Unlike resolveResumePlayback, it
     * needs non-blank credentials, finds the episode by id rather than season and number, and does
     * not wrap the series-info request in runCatching.
     */
    suspend fun resolveSeriesResumeTarget(entry: ContinueWatchingUi): SeriesResumeTarget? {
        val item = entry.item
        if (item.streamType != StreamType.SERIES) return null
        val seriesId = item.id?.takeIf { it.isNotBlank() } ?: return null
        val episodeId = entry.progress.episodeId ?: return null
        val profile = sessionRepository.activeProfile.first() ?: return null
        val baseUrl = profile.xtreamBaseUrl?.takeIf { it.isNotBlank() } ?: return null
        val username = profile.xtreamUsername?.takeIf { it.isNotBlank() } ?: return null
        val password = profile.xtreamPassword?.takeIf { it.isNotBlank() } ?: return null
        val apiUrl = baseUrl.formatHomeUrl() + "player_api.php"
        val series = repository.fetchSeriesInfo(apiUrl, username, password, seriesId) ?: return null
        val episodeEntries = series.episodes ?: return null
        // Compares Xtream episode ids as strings, searching all seasons lazily and taking the
        // first match.
        val episode = episodeEntries.values.asSequence().flatten().firstOrNull { it.id == episodeId.toString() } ?: return null
        // A missing or blank container extension falls back to mp4.
        val extension = episode.containerExtension?.takeIf { it.isNotBlank() } ?: "mp4"
        val streamUrl = baseUrl.formatHomeUrl() + "series/" + username + "/" + password + "/" + episode.id + "." + extension
        return SeriesResumeTarget(url = streamUrl, seriesId = seriesId, episodeId = episodeId)
    }

    fun toggleFavorite(localId: Int, target: Boolean) {
        // The favorites row changes only when the repository's favorites flow emits again.
        viewModelScope.launch { repository.setFavorite(localId, target) }
    }

    fun loadHeroLogo(movieId: Int?) {
        // Hero logos use the movie logo map and cache.
        loadMovieLogo(movieId)
    }

    /**
     * Resolves a movie logo in three tiers: the published map, then the memory cache, then TMDB.
     */
    fun loadMovieLogo(movieId: Int?) {
        if (movieId == null) return
        // Already published: no work, even when the stored value is null.
        if (_movieLogos.value.containsKey(movieId)) return
        val cached = movieLogoCache[movieId]
        // containsKey rather than a null check, so a cached "no logo" result is published without
        // another request.
        if (movieLogoCache.containsKey(movieId)) {
            _movieLogos.value = _movieLogos.value + (movieId to cached)
            return
        }
        viewModelScope.launch {
            val logoResult = tmdbRepository.getMovieLogoUrl(movieId)
            val logoUrl = logoResult.getOrNull()
            // A failed lookup is cached as null too, so that id is not requested again until
            // onCleared empties the cache.
            movieLogoCache[movieId] = logoUrl
            _movieLogos.value = _movieLogos.value + (movieId to logoUrl)
        }
    }

    /**
     * Same three-tier lookup as loadMovieLogo, using the series map, the series cache and TV logo
     * requests.
     */
    fun loadSeriesLogo(tvId: Int?) {
        if (tvId == null) return
        if (_seriesLogos.value.containsKey(tvId)) return
        val cached = seriesLogoCache[tvId]
        // containsKey makes a cached "no logo" result final for this tv id.
        if (seriesLogoCache.containsKey(tvId)) {
            _seriesLogos.value = _seriesLogos.value + (tvId to cached)
            return
        }
        viewModelScope.launch {
            val logoResult = tmdbRepository.getTvLogoUrl(tvId)
            val logoUrl = logoResult.getOrNull()
            // Failures are cached as null, like movie logos.
            seriesLogoCache[tvId] = logoUrl
            _seriesLogos.value = _seriesLogos.value + (tvId to logoUrl)
        }
    }


    /**
     * Progressive hero load for the focused playlist entry (local DB + TMDB).
     * When no logo is cached, fetches it from TMDB and persists it for next time.
     * If no TMDB overview is found, falls back to the stored plot or the one fetched from the item's link.
     * Does nothing when a logo is already loaded for [localId].
     */
    fun loadFocusedExtras(
        localId: Int,
        name: String,
        year: Int?,
        isMovie: Boolean,
        knownTmdbId: Int?,
    ) {
        val existing = _focusedExtras.value
        // Returns early only when this card already has a non-blank logo; focusing another card
        // cancels the previous job.
        if (existing != null && existing.localId == localId && !existing.logoUrl.isNullOrBlank()) return
        focusedExtrasJob?.cancel()
        // Runs on IO; every isActive check below stops a cancelled job before it publishes extras
        // for a card that lost focus.
        focusedExtrasJob = viewModelScope.launch(Dispatchers.IO) {
            val dbItem = repository.getItem(localId)
            var plot = dbItem?.plot?.takeIf { it.isNotBlank() }
            var logoUrl = dbItem?.tmdbLogoUrl?.takeIf { it.isNotBlank() }
            // First stage: publishes the stored logo, if any, with no text, before any network
            // call.
            _focusedExtras.value = FocusedExtras(localId, logoUrl, null, true, logoUrl != null)

            // Only an id found by title search is persisted.
            val tmdbId = knownTmdbId ?: dbItem?.tmdbId ?: run {
                val foundId = if (!isMovie) {
                    tmdbRepository.findTvByTitleAndYear(name, year).getOrNull()?.id
                } else {
                    tmdbRepository.findMovieByTitleAndYear(name, year).getOrNull()?.id
                }
                if (foundId != null) {
                    repository.updateTmdbId(localId, foundId)
                }
                foundId
            }
            // Checked after the id lookup so a title search that finished after cancellation
            // publishes nothing.
            if (!isActive) return@launch

            val tmdbOverview = if (tmdbId == null) {
                null
            } else if (!isMovie) {
                tmdbRepository.getTvOverview(tmdbId)
            } else {
                tmdbRepository.getMovieOverview(tmdbId)
            }.getOrNull()?.takeIf { it.isNotBlank() }
            if (!isActive) return@launch

            // Fetches a logo only when none is stored and a TMDB id is known; a non-blank result
            // is saved on the item.
            if (logoUrl == null && tmdbId != null) {
                logoUrl = if (!isMovie) {
                    tmdbRepository.getTvLogoUrl(tmdbId)
                } else {
                    tmdbRepository.getMovieLogoUrl(tmdbId)
                }.getOrNull()
                if (!logoUrl.isNullOrBlank()) {
                    repository.updateTmdbLogo(localId, logoUrl)
                }
            }
            if (!isActive) return@launch

            // Second stage: the TMDB overview with the logo; when the overview is non-blank, the
            // job ends here.
            _focusedExtras.value = FocusedExtras(localId, logoUrl, tmdbOverview, tmdbOverview.isNullOrBlank(), true)
            if (!tmdbOverview.isNullOrBlank()) return@launch

            // Fallback text: the stored plot, else the plot fetched from the Xtream server.
            if (plot == null) {
                plot = dbItem?.let { enrichPlotFromLink(it) }
            }
            if (!isActive) return@launch

            // Third stage: the fallback plot, which may still be null.
            _focusedExtras.value = FocusedExtras(localId, logoUrl, plot, false, true)
        }
    }


    // Loads Xtream VOD/series info for the item, stores any metadata the item lacks
    // and returns the fetched plot if it is not blank.
    private suspend fun enrichPlotFromLink(item: PlaylistItem): String? {
        // Needs the item's stream id and a profile with non-blank base URL and credentials; unlike
        // formatHomeUrl, this URL only trims trailing slashes and adds no scheme.
        val streamId = item.id?.takeIf { it.isNotBlank() } ?: return null
        val profile = sessionRepository.activeProfile.first() ?: return null
        val baseUrl = profile.xtreamBaseUrl?.takeIf { it.isNotBlank() } ?: return null
        val username = profile.xtreamUsername?.takeIf { it.isNotBlank() } ?: return null
        val password = profile.xtreamPassword?.takeIf { it.isNotBlank() } ?: return null
        val apiUrl = "${baseUrl.trimEnd('/')}/player_api.php"

        val info = when (item.streamType) {
            // Positional list: index 0 plot, 1 cast, 2 director, 3 genre, 4 release date, 5 first
            // backdrop; other stream types or a null response return null.
            StreamType.MOVIE -> repository.fetchVodInfo(apiUrl, username, password, streamId)?.info?.let {
                listOf(it.plot, it.cast, it.director, it.genre, it.releaseDate, it.backdropPath?.firstOrNull())
            }
            StreamType.SERIES -> repository.fetchSeriesInfo(apiUrl, username, password, streamId)?.info?.let {
                listOf(it.plot, it.cast, it.director, it.genre, it.releaseDate, it.backdropPath?.firstOrNull())
            }
            else -> null
        } ?: return null

        // Returns the fetched plot, not the merged one, so a blank fetched plot yields null even
        // when the item already has one.
        val plot = info[0]
        val finalBackdrop = item.backdropUrl ?: info[5]
        // Values already on the item win; fetched ones fill nulls, and a blank plot or cast.
        val finalPlot = item.plot?.takeIf { it.isNotBlank() } ?: info[0]
        val finalCast = item.cast?.takeIf { it.isNotBlank() } ?: info[1]
        // Director, genre and release date fall back only when null; blank strings on the item are
        // kept.
        val finalDirector = item.director ?: info[2]
        val finalGenre = item.genre ?: info[3]
        val finalRelease = item.releaseDate ?: info[4]

        // Writes all six merged fields, including ones that did not change.
        repository.updateMetadata(item.localId, finalBackdrop, finalPlot, finalCast, finalDirector, finalGenre, finalRelease)
        return plot?.takeIf { it.isNotBlank() }
    }

    // Restarts the background logo prefetch for the home rails, spaced out with short pauses.
    private fun warmUpHeroLogos() {
        // Cancelling the previous chain ensures one warm-up runs at a time. It waits 1.5 s, then
        // walks seven rows with 0.4 s gaps, so at least 3.9 s of fixed pause plus the lookups
        // themselves.
        logoWarmupJob?.cancel()
        logoWarmupJob = viewModelScope.launch(Dispatchers.IO) {
            delay(1500L)
            warmTop10MovieLogos(_tmdbTrendingMovies, limit = 10); delay(400L)
            warmTop10TvLogos(_tmdbTrendingSeries, limit = 10); delay(400L)
            warmTop10MovieLogos(_tmdbFeaturedMovies, limit = 10); delay(400L)
            warmTop10TvLogos(_tmdbFeaturedSeries, limit = 10); delay(400L)
            warmPlaylistLogos(_recentMovies, limit = 10); delay(400L)
            warmPlaylistLogos(_recentSeries, limit = 10); delay(400L)
            warmPlaylistLogos(_favorites, limit = 10)
        }
    }

    // Looks up TMDB ids and logo links for the leading playlist items, stores them,
    // then publishes the updated list back to the flow.
    private suspend fun warmPlaylistLogos(
        flow: MutableStateFlow<List<PlaylistItem>>,
        limit: Int,
    ) {
        // Only the first ten items are checked, as a snapshot; items that already have a logo are
        // skipped with no network call.
        val snapshot = flow.value.take(limit)
        if (snapshot.isEmpty()) return

        val discovered = HashMap<Int, String>()
        for (item in snapshot) {
            if (!currentCoroutineContext().isActive) return
            if (!item.tmdbLogoUrl.isNullOrBlank()) continue

            // Anything that is not SERIES, including live channels, is looked up as a movie.
            val isMovie = item.streamType != StreamType.SERIES
            // The year is the first four characters of releaseDate when they parse as a number;
            // otherwise it is null.
            val year = item.releaseDate?.take(4)?.toIntOrNull()
            val tmdbId = item.tmdbId ?: run {
                val lookup = when {
                    isMovie -> tmdbRepository.findMovieByTitleAndYear(item.name, year).getOrNull()?.id
                    else -> tmdbRepository.findTvByTitleAndYear(item.name, year).getOrNull()?.id
                }
                // A found TMDB id is saved at once, even if no logo is found for it afterward.
                if (lookup != null) repository.updateTmdbId(item.localId, lookup)
                // Pause between TMDB lookups.
                delay(200)
                lookup
            } ?: continue

            val logoUrl = if (isMovie) {
                tmdbRepository.getMovieLogoUrl(tmdbId).getOrNull()
            } else {
                tmdbRepository.getTvLogoUrl(tmdbId).getOrNull()
            }

            if (logoUrl != null) {
                repository.updateTmdbLogo(item.localId, logoUrl)
                discovered[item.localId] = logoUrl
            }
            // Pauses after each logo request, in addition to the pause after a title search.
            delay(200)
        }

        // Patch the in-memory StateFlow so newly-discovered logos render
        // without waiting for the next emit from storage.
        if (discovered.isNotEmpty() && currentCoroutineContext().isActive) {
            val current = flow.value
            // Applies the results to the flow's current value rather than the snapshot, so items
            // added meanwhile survive and items removed meanwhile are ignored.
            flow.value = current.map { item ->
                val newLogo = discovered[item.localId]
                if (newLogo != null) item.copy(tmdbLogoUrl = newLogo) else item
            }
        }
    }

    // ── Top-10 logo warmup ──

    private suspend fun warmTop10TvLogos(flow: MutableStateFlow<List<MatchedTmdbTv>>, limit: Int) {
        // Fills transparentLogoUrl for the first rows of a series list: a stored playlist logo is
        // reused with no request or pause, otherwise TMDB is asked and a result is saved on the
        // playlist item.
        val items = flow.value.take(limit)
        if (items.isEmpty()) return

        val updates = HashMap<Int, String>()
        for (item in items) {
            if (!coroutineContext.isActive) return
            // Rows that already have a transparent logo are left alone.
            if (!item.transparentLogoUrl.isNullOrBlank()) continue

            var logoUrl = item.playlistItem.tmdbLogoUrl?.takeIf { it.isNotBlank() }
            val storedLogoUrl = logoUrl
            if (logoUrl == null) {
                logoUrl = tmdbRepository.getTvLogoUrl(item.tmdbTv.id).getOrNull()
                if (logoUrl != null) repository.updateTmdbLogo(item.localId, logoUrl)
            }
            if (logoUrl != null) updates[item.localId] = logoUrl
            // Pace the TMDB lookups.
            if (storedLogoUrl == null) delay(200)
        }

        if (updates.isNotEmpty() && coroutineContext.isActive) {
            // Matches by localId against the current list, so a row replaced meanwhile keeps its
            // new value unless it is in the updates.
            flow.value = flow.value.map { listItem ->
                val logoUrl = updates[listItem.localId]
                if (logoUrl != null) listItem.copy(transparentLogoUrl = logoUrl) else listItem
            }
        }
    }

    /**
     * Movie counterpart of warmTop10TvLogos, using the TMDB movie id for the lookup.
     */
    private suspend fun warmTop10MovieLogos(flow: MutableStateFlow<List<MatchedTmdbMovie>>, limit: Int) {
        val items = flow.value.take(limit)
        if (items.isEmpty()) return

        val updates = HashMap<Int, String>()
        for (item in items) {
            if (!coroutineContext.isActive) return
            if (!item.transparentLogoUrl.isNullOrBlank()) continue

            var logoUrl = item.playlistItem.tmdbLogoUrl?.takeIf { it.isNotBlank() }
            val storedLogoUrl = logoUrl
            if (logoUrl == null) {
                logoUrl = tmdbRepository.getMovieLogoUrl(item.tmdbMovie.id).getOrNull()
                if (logoUrl != null) repository.updateTmdbLogo(item.localId, logoUrl)
            }
            if (logoUrl != null) updates[item.localId] = logoUrl
            // Pace the TMDB lookups.
            if (storedLogoUrl == null) delay(200)
        }

        if (updates.isNotEmpty() && coroutineContext.isActive) {
            // Patches by localId onto the current movie list, as in the series version.
            flow.value = flow.value.map { listItem ->
                val logoUrl = updates[listItem.localId]
                if (logoUrl != null) listItem.copy(transparentLogoUrl = logoUrl) else listItem
            }
        }
    }

    /**
     * viewModelScope itself is cancelled by the framework; this also cancels the tracked jobs and
     * empties the logo caches, the logo maps, the focused extras and the four TMDB rows.
     */
    override fun onCleared() {
        super.onCleared()
        movieLogoCache.clear()
        seriesLogoCache.clear()
        _movieLogos.value = emptyMap()
        _seriesLogos.value = emptyMap()
        focusedExtrasJob?.cancel()
        _focusedExtras.value = null
        logoWarmupJob?.cancel()
        hiddenJob?.cancel()
        _tmdbTrendingMovies.value = emptyList()
        _tmdbTrendingSeries.value = emptyList()
        _tmdbFeaturedMovies.value = emptyList()
        _tmdbFeaturedSeries.value = emptyList()
    }

    /**
     * Playback target; seriesId and episodeId are null for movies, and episodeId is null when the
     * Xtream episode id is not numeric.
     */
    data class ResumePlayback(
        val url: String,
        val localId: Int,
        val seriesId: String?,
        val episodeId: Int?,
    )

    // Resume state for a Trakt item: the playlist entry, its kind, episode position and watch progress.
    data class TraktResumeUi(
        val item: PlaylistItem,
        val isMovie: Boolean,
        val season: Int?,
        val episode: Int?,
        val progress: Double
    )

}
