package com.jalranor.powtv_mobile.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.epg.EpgRepository
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.TmdbMovie
import com.jalranor.powtv_mobile.data.model.TmdbTv
import com.jalranor.powtv_mobile.data.model.UserProfile
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.repository.TmdbRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.session.UserProfileRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import com.jalranor.powtv_mobile.data.trakt.TraktRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

/**
 * Holds the home screen's state; each public StateFlow is a read-only view over a mutable flow or
 * a repository flow.
 */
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
     * Both profile flows stay subscribed upstream for 5 s after the last collector leaves, so a
     * quick resubscribe (such as a configuration change) does not restart them. Both start at
     * null, which also covers "no active profile".
     */
    val activeUserProfileName: StateFlow<String?> =
        userProfileRepository.activeUserProfile.map { it?.displayName }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
    // ── Trakt Watchlist ───────────────────────────────────────────────────────
    private val _traktWatchlist = MutableStateFlow<List<PlaylistItem>>(emptyList())
    val traktWatchlist: StateFlow<List<PlaylistItem>> = _traktWatchlist

    /** Trakt "playback" entries — items the user has partially watched. */
    private val _traktResume = MutableStateFlow<List<TraktResumeUi>>(emptyList())
    val traktResume: StateFlow<List<TraktResumeUi>> = _traktResume

    // ── Trakt watch history ────────────────────────────────────────────────────
    // TMDB ids watched in Trakt. The live set from the repository is exposed as
    // [traktWatchedTmdbsLive].
    private val _traktWatchedTmdbs = MutableStateFlow<Set<Int>>(emptySet())
    val traktWatchedTmdbs: StateFlow<Set<Int>> = _traktWatchedTmdbs

    /** Playlist-mapped Trakt watch history items. */
    private val _traktHistory = MutableStateFlow<List<PlaylistItem>>(emptyList())
    val traktHistory: StateFlow<List<PlaylistItem>> = _traktHistory

    /**
     * This is the repository flow itself, so it tracks live changes, while traktWatchedTmdbs only
     * changes when this class assigns it.
     */
    val traktWatchedTmdbsLive = traktRepository.watchedTmdbs

    // ── TMDB discovery ────────────────────────────────────────────────────────
    internal val _tmdbTrendingMovies = MutableStateFlow<List<MatchedTmdbMovie>>(emptyList())
    val tmdbTrendingMovies: StateFlow<List<MatchedTmdbMovie>> = _tmdbTrendingMovies
    internal val _tmdbTrendingSeries = MutableStateFlow<List<MatchedTmdbTv>>(emptyList())
    val tmdbTrendingSeries: StateFlow<List<MatchedTmdbTv>> = _tmdbTrendingSeries
    internal val _tmdbFeaturedMovies = MutableStateFlow<List<MatchedTmdbMovie>>(emptyList())
    val tmdbFeaturedMovies: StateFlow<List<MatchedTmdbMovie>> = _tmdbFeaturedMovies
    internal val _tmdbFeaturedSeries = MutableStateFlow<List<MatchedTmdbTv>>(emptyList())
    val tmdbFeaturedSeries: StateFlow<List<MatchedTmdbTv>> = _tmdbFeaturedSeries

    // Per-row logo maps, kept separate so a movie-logo update does not touch
    // the series row.
    private val _movieLogos = MutableStateFlow<Map<Int, String?>>(emptyMap())
    val movieLogos: StateFlow<Map<Int, String?>> = _movieLogos
    private val _seriesLogos = MutableStateFlow<Map<Int, String?>>(emptyMap())
    val seriesLogos: StateFlow<Map<Int, String?>> = _seriesLogos

    // Focus-driven extras — set when the user focuses a card.
    private val _focusedExtras = MutableStateFlow<FocusedExtras?>(null)
    val focusedExtras: StateFlow<FocusedExtras?> = _focusedExtras

    private val _tmdbLoading = MutableStateFlow(false)
    val tmdbLoading: StateFlow<Boolean> = _tmdbLoading

    /** Loading state for the TMDB poster rows; starts as true. */
    internal val _tmdbRowsLoading = MutableStateFlow(true)
    /**
     * Starts true so the poster rows show as loading before the first load finishes; tmdbLoading
     * starts false.
     */
    val tmdbRowsLoading: StateFlow<Boolean> = _tmdbRowsLoading

    /**
     * Passed through from the repository rather than copied, so these always reflect its current
     * state.
     */
    val isImporting: StateFlow<Boolean> = repository.isImporting
    val playlistExpired: StateFlow<Boolean> = repository.playlistExpired

    private val _tmdbError = MutableStateFlow<String?>(null)
    val tmdbError: StateFlow<String?> = _tmdbError

    // ── Recent history ────────────────────────────────────────────────────────
    internal val _recentChannels = MutableStateFlow<List<PlaylistItem>>(emptyList())
    val recentChannels: StateFlow<List<PlaylistItem>> = _recentChannels

    internal val _recentMovies = MutableStateFlow<List<PlaylistItem>>(emptyList())
    val recentMovies: StateFlow<List<PlaylistItem>> = _recentMovies

    internal val _recentSeries = MutableStateFlow<List<PlaylistItem>>(emptyList())
    val recentSeries: StateFlow<List<PlaylistItem>> = _recentSeries

    // Continue Watching — paused items with their progress.
    internal val _continueWatching = MutableStateFlow<List<ContinueWatchingUi>>(emptyList())
    val continueWatching: StateFlow<List<ContinueWatchingUi>> = _continueWatching

    // ── Favorites ─────────────────────────────────────────────────────────────
    internal val _favorites = MutableStateFlow<List<PlaylistItem>>(emptyList())
    val favorites: StateFlow<List<PlaylistItem>> = _favorites

    // ── Hidden categories ─────────────────────────────────────────────────────
    internal val _hiddenMovieCategories = MutableStateFlow<Set<String>>(emptySet())
    internal val _hiddenSeriesCategories = MutableStateFlow<Set<String>>(emptySet())
    internal val _hiddenLiveCategories = MutableStateFlow<Set<String>>(emptySet())
    internal var hiddenJob: Job? = null

    // ── TMDB match cache (internal) ───────────────────────────────────────────
    internal var cacheTrending: MatchCache<MatchedTmdbMovie>? = null
    internal var cacheFeatured: MatchCache<MatchedTmdbMovie>? = null
    internal var cacheFeaturedTv: MatchCache<MatchedTmdbTv>? = null
    internal var cacheSeries: MatchCache<MatchedTmdbTv>? = null
    internal var lastMatchedProfileId: String? = null

    internal var rawTrending: List<TmdbMovie> = emptyList()
    internal var rawFeatured: List<TmdbMovie> = emptyList()
    internal var rawTrendingTv: List<TmdbTv> = emptyList()
    internal var rawFeaturedTv: List<TmdbTv> = emptyList()
    private var lastTmdbLoadMs: Long = 0L

    // ── Logo cache ────────────────────────────────────────────────────────────
    private val movieLogoCache: MutableMap<Int, String?> = Collections.synchronizedMap(HashMap())
    /**
     * Both logo caches allow null values, so get() returning null does not tell a cached "no logo"
     * from a missing entry; use containsKey. The synchronized wrappers make single calls
     * thread-safe, but iterating them still needs a lock on the map.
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
     * Read-only view, so collectors cannot write the active profile.
     */
    val activeProfile: StateFlow<Profile?> = _activeProfile.asStateFlow()

    init {
        // Seed from the active profile's home cache, start the TMDB load,
        // migrate legacy data, then start the observers and Trakt content.
        viewModelScope.launch {
            // first() suspends until the session emits once; a null id is passed through when
            // there is no active profile. Seeding comes before loadTmdb so cached rows can appear
            // before any network result.
            seedFromHomeCache(sessionRepository.activeProfile.first()?.id)
            loadTmdb()

            // Runs after the first TMDB load starts, so the initial rows do not wait on migration.
            // The observers below are started in the same coroutine only after this call.
            repository.migrateLegacyDataIfNeeded()
            observeActiveProfile()
            observeVidageCache()
            observeContinueWatching()
            observeFavorites()
            // Trakt content is requested last, after the observers are running.
            loadTraktContent()
        }
        // Debounce 800 ms so a burst of playlist updates collapses into one reload.
        viewModelScope.launch {
            // This collector runs in its own coroutine and does not wait for the init sequence
            // above, so a debounced reload can overlap the initial loadTmdb.
            repository.playlistUpdateEvent
                .debounce(800)
                .collect { loadTmdb() }
        }
    }
}
