/*
 * Backs the details screen for one playlist item, whose numeric id comes from the saved-state "id"
 * argument. Each piece of screen state lives in a private or internal MutableStateFlow and is
 * published read-only, while Trakt flags, the watched-episode summary and the current download are
 * derived flows. These derived flows stay active only while collected, plus 5 s. On creation the
 * class selects the source for that id and starts a resume observer. loadTmdb resolves a TMDB id
 * by reusing the persisted one or searching by cleaned title and year, re-checks a persisted id
 * and replaces it when needed, writes the result to the repository and to the displayed item, then
 * fills rating, cast, similar titles, trailer and alternate sources. Season selection filters the
 * full episode list and fetches season details once the TMDB series id is known. Downloads build
 * an id, URL and metadata for either the movie or one episode.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.download.DownloadRepository
import com.jalranor.powtv_mobile.data.download.DownloadMetadata
import com.jalranor.powtv_mobile.data.download.MyDownload
import com.jalranor.powtv_mobile.data.download.OfflineDownloadIds
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.network.ServiceUrls
import com.jalranor.powtv_mobile.data.playback.PlaybackProgress
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.repository.TmdbRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.trakt.TraktRepository
import com.jalranor.powtv_mobile.util.TitleCleaner
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Several helpers are built with this instance (this@DetailsViewModel), and the internal
 * visibility of the repositories, session fields and mutable flows lets same-module code read and
 * write them directly.
 */
@HiltViewModel
class DetailsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    internal val repository: PlaylistRepository,
    internal val sessionRepository: SessionRepository,
    internal val tmdbRepository: TmdbRepository,
    internal val playbackRepository: PlaybackRepository,
    internal val traktRepository: TraktRepository,
    val downloadRepository: DownloadRepository
) : ViewModel() {
    /**
     * buildEpisodeUrl returns null while any of these three fields is null, so episode downloads
     * do nothing until all three hold values.
     */
    internal var sessionBaseUrl: String? = null
    internal var sessionPassword: String? = null
    internal var sessionUsername: String? = null

    /**
     * The argument arrives as a String. When it is missing or not numeric this is null: init then
     * selects no source, and persistTmdbId stores nothing.
     */
    internal val localId: Int? = savedStateHandle.get<String>("id")?.toIntOrNull()
    /**
     * When the navigation argument is absent, the value falls back to "default".
     */
    val origin: String = savedStateHandle.get<String>("origin") ?: "default"

    /**
     * The displayed item is the one input that traktWatched and traktInWatchlist recompute from,
     * and persistTmdbId rewrites it when the TMDB match changes.
     */
    internal val _item = kotlinx.coroutines.flow.MutableStateFlow<PlaylistItem?>(null)
    val item: StateFlow<PlaylistItem?> = _item.asStateFlow()
    internal val _progress = kotlinx.coroutines.flow.MutableStateFlow(0f)
    val progress: StateFlow<Float> = _progress.asStateFlow()
    internal val _resumeTime = kotlinx.coroutines.flow.MutableStateFlow<String?>(null)
    val resumeTime: StateFlow<String?> = _resumeTime.asStateFlow()
    internal val _resumeEpisodeId = kotlinx.coroutines.flow.MutableStateFlow<Int?>(null)
    val resumeEpisodeId: StateFlow<Int?> = _resumeEpisodeId.asStateFlow()
    internal val _alternateSources = kotlinx.coroutines.flow.MutableStateFlow<List<PlaylistItem>>(emptyList())
    val alternateSources: StateFlow<List<PlaylistItem>> = _alternateSources.asStateFlow()
    internal val _crossProfileAlternates = kotlinx.coroutines.flow.MutableStateFlow<List<CrossProfileAlternate>>(emptyList())
    val crossProfileAlternates: StateFlow<List<CrossProfileAlternate>> = _crossProfileAlternates.asStateFlow()
    private val _tmdbRating = kotlinx.coroutines.flow.MutableStateFlow<Double?>(null)
    val tmdbRating: StateFlow<Double?> = _tmdbRating.asStateFlow()
    private val _tmdbGenres = kotlinx.coroutines.flow.MutableStateFlow<List<String>>(emptyList())
    val tmdbGenres: StateFlow<List<String>> = _tmdbGenres.asStateFlow()
    private val _tmdbOverview = kotlinx.coroutines.flow.MutableStateFlow<String?>(null)
    val tmdbOverview: StateFlow<String?> = _tmdbOverview.asStateFlow()
    internal val _tmdbBackdropUrl = kotlinx.coroutines.flow.MutableStateFlow<String?>(null)
    val tmdbBackdropUrl: StateFlow<String?> = _tmdbBackdropUrl.asStateFlow()
    internal val _tmdbPosterUrl = kotlinx.coroutines.flow.MutableStateFlow<String?>(null)
    val tmdbPosterUrl: StateFlow<String?> = _tmdbPosterUrl.asStateFlow()
    internal val _tmdbLogoUrl = kotlinx.coroutines.flow.MutableStateFlow<String?>(null)
    val tmdbLogoUrl: StateFlow<String?> = _tmdbLogoUrl.asStateFlow()
    private val _tmdbCast = kotlinx.coroutines.flow.MutableStateFlow<List<PersonUi>>(emptyList())
    val tmdbCast: StateFlow<List<PersonUi>> = _tmdbCast.asStateFlow()
    private val _tmdbSimilar = kotlinx.coroutines.flow.MutableStateFlow<List<SimilarUi>>(emptyList())
    val tmdbSimilar: StateFlow<List<SimilarUi>> = _tmdbSimilar.asStateFlow()
    private val _tmdbTrailerKey = kotlinx.coroutines.flow.MutableStateFlow<String?>(null)
    val tmdbTrailerKey: StateFlow<String?> = _tmdbTrailerKey.asStateFlow()
    private val _tmdbLoading = kotlinx.coroutines.flow.MutableStateFlow(false)
    val tmdbLoading: StateFlow<Boolean> = _tmdbLoading.asStateFlow()
    private val _tmdbError = kotlinx.coroutines.flow.MutableStateFlow<String?>(null)
    val tmdbError: StateFlow<String?> = _tmdbError.asStateFlow()
    /**
     * Only loadTmdbTv sets this id. While it is null, selectSeason only filters local episodes and
     * skips the season-details fetch.
     */
    private val _tmdbTvId = kotlinx.coroutines.flow.MutableStateFlow<Int?>(null)
    val tmdbTvId: StateFlow<Int?> = _tmdbTvId.asStateFlow()

    /**
     * The download of this item (the first that matches it), or null. The upstream stays active for
     * 5 s after the last collector leaves.
     */
    val currentDownload: StateFlow<MyDownload?> = ActiveDownloadFlow(downloadRepository.downloads, this)
        .stateIn(viewModelScope, kotlinx.coroutines.flow.SharingStarted.WhileSubscribed(5000), null)

    /**
     * The list of season numbers offered for selection.
     */
    internal val _seasons = kotlinx.coroutines.flow.MutableStateFlow<List<Int>>(emptyList())
    val seasons: StateFlow<List<Int>> = _seasons.asStateFlow()
    internal val _selectedSeason = kotlinx.coroutines.flow.MutableStateFlow<Int?>(null)
    val selectedSeason: StateFlow<Int?> = _selectedSeason.asStateFlow()
    /**
     * Holds the episodes of the selected season, as a filtered view of _allEpisodes produced by
     * selectSeason.
     */
    internal val _episodes = kotlinx.coroutines.flow.MutableStateFlow<List<EpisodeUi>>(emptyList())
    val episodes: StateFlow<List<EpisodeUi>> = _episodes.asStateFlow()

    /**
     * Holds every episode across all seasons. The watched summary is derived from this list rather
     * than from the per-season view, so it counts the whole show.
     */
    internal val _allEpisodes = kotlinx.coroutines.flow.MutableStateFlow<List<EpisodeUi>>(emptyList())
    /**
     * The summary reads Pair(0, 0) until WatchedCountFlow first emits. The upstream stays
     * subscribed for 5 s after the last collector leaves.
     */
    val episodesWatchedSummary: StateFlow<Pair<Int, Int>> = WatchedCountFlow(_allEpisodes)
        .stateIn(
            viewModelScope,
            kotlinx.coroutines.flow.SharingStarted.WhileSubscribed(5_000),
            Pair(0, 0)
        )

    /**
     * reportError sets this flag only for UnknownHostException or ConnectException. Nothing in
     * this class resets it to false.
     */
    private val _isOffline = kotlinx.coroutines.flow.MutableStateFlow(false)
    val isOffline: StateFlow<Boolean> = _isOffline.asStateFlow()

    /**
     * Both coroutines belong to viewModelScope and are cancelled when the ViewModel is cleared.
     * Without a numeric id, no source is selected, but the resume observer still starts.
     */
    init {
        viewModelScope.launch {
            localId?.let { selectSource(viewModelScope, it) }
        }
        viewModelScope.launch {
            ResumeObserver(this@DetailsViewModel).execute()
        }
    }

    /**
     * Reads false until the repository's connection flow emits.
     */
    val traktConnected: StateFlow<Boolean> = traktRepository.isConnectedFlow().stateIn(viewModelScope, kotlinx.coroutines.flow.SharingStarted.WhileSubscribed(5000), false)
    
    /**
     * The flag is true only when the displayed item has a tmdbId found in the watched set; a null
     * item or a null id gives false. It re-emits whenever either input changes.
     */
    val traktWatched: StateFlow<Boolean> = kotlinx.coroutines.flow.combine(
        _item,
        traktRepository.watchedTmdbs
    ) { item, watchedIds ->
        item?.tmdbId != null && watchedIds.contains(item.tmdbId)
    }.stateIn(viewModelScope, kotlinx.coroutines.flow.SharingStarted.WhileSubscribed(5000), false)

    /**
     * Uses the same rule as traktWatched, but checks the item's tmdbId against the watchlist set.
     */
    val traktInWatchlist: StateFlow<Boolean> = kotlinx.coroutines.flow.combine(
        _item,
        traktRepository.watchlistTmdbs
    ) { item, watchlistIds ->
        item?.tmdbId != null && watchlistIds.contains(item.tmdbId)
    }.stateIn(viewModelScope, kotlinx.coroutines.flow.SharingStarted.WhileSubscribed(5000), false)

    init {
        viewModelScope.launch {

        }
    }

    /**
     * Switches the displayed item to another source, identified by its localId.
     */
    fun selectSource(localId: Int) {
        viewModelScope.launch {
            selectSource(viewModelScope, localId)
        }
    }

    /**
     * Marks an episode watched if either local playback or Trakt says so; a watched episode gets
     * progress 1. Otherwise progress is position over duration, clamped to 0..1: position 30000
     * with duration 120000 gives 0.25, and a duration of 0 or no local entry gives 0. Local
     * entries without an episodeId are ignored, and associateBy keeps the last entry when ids
     * repeat.
     */
    internal fun mergeWatchedProgress(eps: List<EpisodeUi>, local: List<PlaybackProgress>): List<EpisodeUi> {
        if (eps.isEmpty()) return eps
        val byId = local.filter { it.episodeId != null }.associateBy { it.episodeId!! }
        // The Trakt set is keyed by the show's tmdbId. A missing item, a missing id or a missing
        // entry yields an empty set, which leaves only local state.
        val watchedByTrakt = _item.value?.tmdbId?.let { tmdbId ->
            traktRepository.watchedEpisodesByShow.value[tmdbId] ?: emptySet()
        } ?: emptySet()

        return eps.map { e ->
            val p = byId[e.id]
            val watchedLocal = p?.watched == true
            // An episode without an episodeNum cannot form a Trakt key, so only local progress can
            // mark it watched.
            val watchedTrakt = e.episodeNum?.let { watchedByTrakt.contains(TraktRepository.EpisodeKey(e.season, it)) } == true
            val watched = watchedLocal || watchedTrakt
            
            val progress = if (watched) 1f else {
                if (p == null || p.durationMs <= 0L) 0f else (p.positionMs.toFloat() / p.durationMs.toFloat()).coerceIn(0f, 1f)
            }
            // Unchanged episodes are returned as the same instance, and a copy is made only when
            // watched or progress differs.
            if (e.watched != watched || e.progress != progress) e.copy(progress = progress, watched = watched) else e
        }
    }

    /**
     * The new state is the inverse of the flag on the passed episode, not a fresh lookup. The item
     * is captured before launching, so switching items afterwards does not change the target.
     */
    fun toggleEpisodeWatched(ep: EpisodeUi) {
        val currentItem = _item.value ?: return
        val newState = !ep.watched
        viewModelScope.launch {
            // Save locally, then sync with Trakt.
            ToggleEpisodeWatched(this@DetailsViewModel, currentItem, ep, newState)()
        }
    }

    fun isTraktConfigured(): Boolean {
        return traktRepository.isConfigured()
    }

    /**
     * Returns silently when there is no item or no tmdbId. Any stream type other than MOVIE is
     * sent as a show, and the current watched state is read from the repository set at call time.
     */
    fun toggleTraktWatched() {
        val currentItem = _item.value ?: return
        val tmdbId = currentItem.tmdbId ?: return
        val isMovie = currentItem.streamType == StreamType.MOVIE
        val watched = traktRepository.watchedTmdbs.value.contains(tmdbId)
        
        viewModelScope.launch {
            ToggleTraktWatched(watched, this@DetailsViewModel, isMovie, tmdbId)()
        }
    }

    /**
     * Follows the same guards and movie/show choice as toggleTraktWatched, but applies them to the
     * watchlist set.
     */
    fun toggleTraktWatchlist() {
        val currentItem = _item.value ?: return
        val tmdbId = currentItem.tmdbId ?: return
        val isMovie = currentItem.streamType == StreamType.MOVIE
        val inWatchlist = traktRepository.watchlistTmdbs.value.contains(tmdbId)
        
        viewModelScope.launch {
            ToggleTraktWatchlist(inWatchlist, this@DetailsViewModel, isMovie, tmdbId)()
        }
    }

    /**
     * The episode list is filtered synchronously. The details fetch runs only after loadTmdbTv has
     * published a series id, and loadTmdbTv calls this method again at that point so the already
     * selected season gets its details.
     */
    fun selectSeason(season: Int) {
        _selectedSeason.value = season
        _episodes.value = _allEpisodes.value.filter { it.season == season }

        val tvId = _tmdbTvId.value ?: return
        viewModelScope.launch {
            selectSeasonDetails(tvId, season)
        }
    }

    fun toggleFavorite() {
        viewModelScope.launch {
            ToggleFavorite(this@DetailsViewModel)()
        }
    }

    /**
     * A base of "srv" or "srv/", with user "u", pass "p", episode id 42 and no extension, gives
     * "srv/series/u/p/42.mp4". formatUrl followed by removeSuffix leaves exactly one trailing
     * slash removed before the path is appended.
     */
    fun buildEpisodeUrl(episode: EpisodeUi): String? {
        val user = sessionUsername ?: return null
        val pass = sessionPassword ?: return null
        val xtreamBase = sessionBaseUrl ?: return null
        val base = formatUrl(xtreamBase).removeSuffix("/")
        val ext = episode.containerExtension ?: "mp4"
        return "$base/series/$user/$pass/${episode.id}.$ext"
    }

    private data class TmdbNeeds(
        val fullDetails: Boolean,
        val ratingCastSimilar: Boolean
    ) {
        val needsAnyTmdb: Boolean get() = fullDetails || ratingCastSimilar
    }

    /**
     * Guarantees a trailing slash: "a" becomes "a/", and "a/" is returned unchanged.
     */
    internal fun formatUrl(base: String): String {
        return if (base.endsWith("/")) base else "$base/"
    }

    /**
     * Détermine quels appels enrichis TMDB sont utiles pour l'item.
     *
     * - si l'item a déjà un plot et un visuel (backdrop ou logo), on n'appelle pas l'enrichissement complet ;
     * - sinon on charge uniquement le bundle "light" (rating/acteurs/similaires/trailer).
     */
    private fun tmdbNeeds(item: PlaylistItem): TmdbNeeds {
        // Example: a plot "x", a blank backdrop and a logo "l" count as complete, so fullDetails
        // is false and only the light bundle is fetched.
        val hasCompleteDetails = !item.plot.isNullOrBlank() &&
            (!item.backdropUrl.isNullOrBlank() || !item.logoUrl.isNullOrBlank())
        return TmdbNeeds(
            fullDetails = !hasCompleteDetails,
            ratingCastSimilar = true
        )
    }

    /**
     * Les sources possédant déjà un tmdbId doivent être cohérentes avec l'ID matché ;
     * celles sans tmdbId restent acceptées.
     */
    internal fun coherentByTmdb(items: List<PlaylistItem>, tmdbId: Int?): List<PlaylistItem> =
        if (tmdbId == null) {
            items
        } else {
            // With tmdbId 5, sources whose tmdbId is 5, null and 7 keep the first two.
            items.filter { it.tmdbId == null || it.tmdbId == tmdbId }
        }

    /**
     * Both overloads move the refresh onto the IO dispatcher. The overload with title candidates
     * is the one the TMDB success handlers call, passing the resolved id.
     */
    internal suspend fun refreshAlternates(current: PlaylistItem) = withContext(Dispatchers.IO) {
        refreshAlternateSources(current)
    }

    internal suspend fun refreshAlternates(
        current: PlaylistItem,
        titleCandidates: List<String>,
        resolvedTmdbId: Int? = null
    ) = withContext(Dispatchers.IO) {
        refreshAlternatesSearch(current, resolvedTmdbId, titleCandidates)
    }

    internal suspend fun refreshCrossProfileAlternates(
        current: PlaylistItem,
        titleCandidates: List<String>,
        year: Int?,
        resolvedTmdbId: Int? = null
    ) = withContext(Dispatchers.IO) {
        refreshCrossProfileAlternatesSearch(current, resolvedTmdbId, titleCandidates, year)
    }

    internal suspend fun loadXtreamExtras(
        playerApiUrl: String,
        username: String,
        password: String,
        baseItem: PlaylistItem
    ) = withContext(Dispatchers.IO) {
        fetchXtreamExtras(baseItem, playerApiUrl, username, password)
    }

    /**
     * Sets loading to true and clears the previous error before any request. The finally block
     * turns loading off even on failure or cancellation. The persisted logo is shown up front,
     * with a blank value treated as none. The year comes from releaseDate, falling back to the
     * name. Stream types other than MOVIE and SERIES only toggle loading.
     */
    internal suspend fun loadTmdb(item: PlaylistItem) {
        val needs = tmdbNeeds(item)

        _tmdbLoading.value = true
        _tmdbError.value = null
        _tmdbLogoUrl.value = item.tmdbLogoUrl?.takeIf { it.isNotBlank() }

        val year = extractYear(item.releaseDate ?: item.name)
        val cleanTitle = cleanDisplayTitle(item.name)

        try {
            when (item.streamType) {
                StreamType.MOVIE -> loadTmdbMovie(item, needs, cleanTitle, year)
                StreamType.SERIES -> loadTmdbTv(item, needs, cleanTitle, year)
                else -> Unit
            }
        } finally {
            _tmdbLoading.value = false
        }
    }

    private suspend fun loadTmdbMovie(
        item: PlaylistItem,
        needs: TmdbNeeds,
        cleanTitle: String,
        year: Int?
    ) {
        // This is a var because a persisted id can be replaced by the re-check below.
        var movieId: Int
        val persistedId = item.tmdbId
        if (persistedId != null) {
            movieId = persistedId
        } else {
            val found = tmdbRepository.findMovieByTitleAndYear(cleanTitle, year)
            // A search failure is reported first, which may set the offline flag. The not-found
            // message below is then written only if no error is already shown, so the network
            // message is kept.
            found.exceptionOrNull()?.let { reportError(it) }
            val movie = found.getOrNull() ?: run {
                if (_tmdbError.value == null) _tmdbError.value = "TMDB: film introuvable"
                return
            }
            // The logo is not reset here because no earlier match exists whose logo would be
            // stale.
            persistTmdbId(movie.id, resetTmdbLogo = false)
            movieId = movie.id
        }

        if (persistedId != null) {
            // A persisted id is re-checked against the title; it is replaced if implausible or if another exact match exists.
            val details = tmdbRepository.getMovieBundle(movieId).getOrNull()?.details
            // An id is flagged implausible only when details were fetched. If the bundle fetch
            // fails, details is null and the persisted id stays, unless a better exact match turns
            // up.
            val implausible = details != null &&
                !tmdbRepository.isPlausibleMatch(cleanTitle, year, details.title, details.releaseDate?.take(4)?.toIntOrNull())
            // An implausible id skips this search, because a fresh search with the third argument
            // true follows below.
            val candidate = if (implausible) null else tmdbRepository.findMovieByTitleAndYear(cleanTitle, year).getOrNull()
            val betterExact = candidate != null && candidate.id != movieId &&
                tmdbRepository.isExactTitleMatch(cleanTitle, candidate.title)
            if (implausible || betterExact) {
                // Any failure in clearing the stored match is swallowed by runCatching, and the
                // replacement continues.
                localId?.let { id -> runCatching { repository.clearTmdbMatch(id) } }
                _tmdbLogoUrl.value = null
                val movie = (if (betterExact) candidate else tmdbRepository.findMovieByTitleAndYear(cleanTitle, year, true).getOrNull())
                    ?: run {
                        if (_tmdbError.value == null) _tmdbError.value = "TMDB: film introuvable"
                        return
                    }
                movieId = movie.id
                // The logo is reset because the previous logo belonged to the rejected id. The
                // replacement logo is loaded in a separate coroutine that is not awaited.
                persistTmdbId(movie.id, resetTmdbLogo = true)
                viewModelScope.launch {
                    MovieLogoLoader(this@DetailsViewModel, movie).load()
                }
            }
        }

        // The check uses the tmdbLogoUrl of the item passed in, not the updated _item. Logo
        // loading runs concurrently with the bundle fetch below.
        if (item.tmdbLogoUrl.isNullOrBlank()) {
            viewModelScope.launch {
                MovieLogoByIdLoader(this@DetailsViewModel, Ref.IntRef().also { it.element = movieId }).load()
            }
        }

        // When both the search and the bundle fail, the bundle's failure message overwrites the
        // search error.
        if (needs.fullDetails) {
            // Full details when persisted details are incomplete.
            tmdbRepository.getMovieBundle(movieId)
                .onFailure { _tmdbError.value = it.message ?: "Erreur TMDB" }
                .onSuccess { b ->
                    _tmdbRating.value = b.details.voteAverage
                    // Genre entries with null names are dropped, and blank names are removed.
                    _tmdbGenres.value = b.details.genres.mapNotNull { it.name }.filter { it.isNotBlank() }
                    _tmdbOverview.value = b.details.overview?.takeIf { it.isNotBlank() }
                    _tmdbBackdropUrl.value = tmdbImage("w1280", b.details.backdropPath)
                    _tmdbPosterUrl.value = tmdbImage("w500", b.details.posterPath)
                    // Cast members without a name are dropped first, then the list is capped at
                    // 12.
                    _tmdbCast.value = b.cast.mapNotNull { it.toPersonUi() }.take(12)
                    _tmdbSimilar.value = buildSimilarMatchesMovies(b.similar, limit = 12)
                    _tmdbTrailerKey.value = trailerKey(b.videos)
                    // If the candidate list fails or is empty, the alternate-source refresh is
                    // skipped. The refresh runs only after a successful bundle fetch, using the
                    // final movieId.
                    tmdbRepository.getMovieTitleCandidates(movieId, b.details.title)
                        .getOrNull().orEmpty().takeIf { it.isNotEmpty() }?.let { refreshAlternates(item, it, movieId) }
                }
        } else {
            // Light bundle: rating/cast/similar/trailer only.
            tmdbRepository.getMovieLightBundle(movieId)
                .onFailure { _tmdbError.value = it.message ?: "Erreur TMDB" }
                .onSuccess { b ->
                    _tmdbRating.value = b.rating
                    _tmdbCast.value = b.cast.mapNotNull { it.toPersonUi() }.take(12)
                    _tmdbSimilar.value = buildSimilarMatchesMovies(b.similar, limit = 12)
                    _tmdbTrailerKey.value = trailerKey(b.videos)
                    // The light bundle has no details, so no known title is passed to the
                    // candidate lookup.
                    tmdbRepository.getMovieTitleCandidates(movieId, null)
                        .getOrNull().orEmpty().takeIf { it.isNotEmpty() }?.let { refreshAlternates(item, it, movieId) }
                }
        }
    }

    /**
     * Mirrors loadTmdbMovie for series. It also publishes the series id and refreshes the selected
     * season once the id is settled.
     */
    private suspend fun loadTmdbTv(
        item: PlaylistItem,
        needs: TmdbNeeds,
        cleanTitle: String,
        year: Int?
    ) {
        var tvId: Int
        val persistedId = item.tmdbId
        if (persistedId != null) {
            tvId = persistedId
        } else {
            val found = tmdbRepository.findTvByTitleAndYear(cleanTitle, year)
            found.exceptionOrNull()?.let { reportError(it) }
            val tv = found.getOrNull() ?: run {
                if (_tmdbError.value == null) _tmdbError.value = "TMDB: série introuvable"
                return
            }
            persistTmdbId(tv.id, resetTmdbLogo = false)
            tvId = tv.id
        }

        if (persistedId != null) {
            // A persisted id is re-checked against the title; it is replaced if implausible or if another exact match exists.
            val details = tmdbRepository.getTvBundle(tvId).getOrNull()?.details
            val implausible = details != null &&
                !tmdbRepository.isPlausibleMatch(cleanTitle, year, details.name, details.firstAirDate?.take(4)?.toIntOrNull())
            val candidate = if (implausible) null else tmdbRepository.findTvByTitleAndYear(cleanTitle, year).getOrNull()
            val betterExact = candidate != null && candidate.id != tvId &&
                tmdbRepository.isExactTitleMatch(cleanTitle, candidate.name)
            if (implausible || betterExact) {
                localId?.let { id -> runCatching { repository.clearTmdbMatch(id) } }
                _tmdbLogoUrl.value = null
                val tv = (if (betterExact) candidate else tmdbRepository.findTvByTitleAndYear(cleanTitle, year, true).getOrNull())
                    ?: run {
                        if (_tmdbError.value == null) _tmdbError.value = "TMDB: série introuvable"
                        return
                    }
                tvId = tv.id
                persistTmdbId(tv.id, resetTmdbLogo = true)
                viewModelScope.launch {
                    TvLogoLoader(this@DetailsViewModel, tv).load()
                }
            }
        }

        // The id is published only after any replacement, so selectSeason fetches details for the
        // final match.
        _tmdbTvId.value = tvId

        if (item.tmdbLogoUrl.isNullOrBlank()) {
            viewModelScope.launch {
                TvLogoByIdLoader(this@DetailsViewModel, Ref.IntRef().also { it.element = tvId }).load()
            }
        }

        // This fetches details for a season chosen before the series id was known.
        _selectedSeason.value?.let { selectSeason(it) }

        if (needs.fullDetails) {
            // Full details when persisted details are incomplete.
            tmdbRepository.getTvBundle(tvId)
                .onFailure { _tmdbError.value = it.message ?: "Erreur TMDB" }
                .onSuccess { b ->
                    _tmdbRating.value = b.details.voteAverage
                    _tmdbGenres.value = b.details.genres.mapNotNull { it.name }.filter { it.isNotBlank() }
                    _tmdbOverview.value = b.details.overview?.takeIf { it.isNotBlank() }
                    _tmdbBackdropUrl.value = tmdbImage("w1280", b.details.backdropPath)
                    _tmdbPosterUrl.value = tmdbImage("w500", b.details.posterPath)
                    _tmdbCast.value = b.cast.mapNotNull { it.toPersonUi() }.take(12)
                    _tmdbSimilar.value = buildSimilarMatchesTv(b.similar, limit = 12)
                    _tmdbTrailerKey.value = trailerKey(b.videos)
                    tmdbRepository.getTvTitleCandidates(tvId, b.details.name)
                        .getOrNull().orEmpty().takeIf { it.isNotEmpty() }?.let { refreshAlternates(item, it, tvId) }
                }
        } else {
            // Light bundle: rating/cast/similar/trailer only.
            tmdbRepository.getTvLightBundle(tvId)
                .onFailure { _tmdbError.value = it.message ?: "Erreur TMDB" }
                .onSuccess { b ->
                    _tmdbRating.value = b.rating
                    _tmdbCast.value = b.cast.mapNotNull { it.toPersonUi() }.take(12)
                    _tmdbSimilar.value = buildSimilarMatchesTv(b.similar, limit = 12)
                    _tmdbTrailerKey.value = trailerKey(b.videos)
                    tmdbRepository.getTvTitleCandidates(tvId, null)
                        .getOrNull().orEmpty().takeIf { it.isNotEmpty() }?.let { refreshAlternates(item, it, tvId) }
                }
        }
    }

    // Stores the matched TMDB id for this item and mirrors it into the displayed item.
    private suspend fun persistTmdbId(tmdbId: Int, resetTmdbLogo: Boolean) {
        // Without a localId from the navigation arguments, nothing is persisted or mirrored.
        val id = localId ?: return
        // A repository failure is ignored, and the displayed item is still updated.
        runCatching { repository.updateTmdbId(id, tmdbId) }
        // The displayed item is mirrored only while it is still the one from the navigation
        // arguments. After a switch to a source with another localId, it is left untouched.
        if (_item.value?.localId == id) {
            _item.value = if (resetTmdbLogo) {
                _item.value?.copy(tmdbLogoUrl = null, tmdbId = tmdbId)
            } else {
                _item.value?.copy(tmdbId = tmdbId)
            }
        }
    }

    /**
     * Falls back to "Erreur TMDB" when the exception has no message.
     */
    private fun reportError(e: Throwable) {
        _tmdbError.value = e.message ?: "Erreur TMDB"
        if (e is java.net.UnknownHostException || e is java.net.ConnectException) {
            _isOffline.value = true
        }
    }
    /**
     * A null or blank path yields null rather than a URL.
     */
    private fun tmdbImage(size: String, path: String?): String? {
        val p = path?.takeIf { it.isNotBlank() } ?: return null
        return ServiceUrls.tmdbImage(size, p)
    }

    /**
     * Prefers a YouTube video of type "Trailer" and otherwise takes the first YouTube video. A
     * null list, or a list with no YouTube entry, gives null.
     */
    private fun trailerKey(videos: List<com.jalranor.powtv_mobile.data.model.TmdbVideo>?): String? =
        videos?.firstOrNull { it.site == "YouTube" && it.type == "Trailer" }?.key
            ?: videos?.firstOrNull { it.site == "YouTube" }?.key

    /**
     * Normalise la langue applicative pour le matching TMDB : FR pour une locale française, EN sinon.
     */
    internal fun getAppLang(): String {
        // Per-app locales take precedence, with the system default list as fallback. For example,
        // "fr-CA" maps to "FR", while "de" or a null locale maps to "EN".
        val locales = AppCompatDelegate.getApplicationLocales()
        val locale = if (!locales.isEmpty) locales.get(0) else LocaleListCompat.getDefault().get(0)
        val language = locale?.language
        return if (language?.equals("fr", ignoreCase = true) == true) "FR" else "EN"
    }

    /**
     * Looks at no more than the first 20 TMDB results and keeps only those that match a local
     * playlist item, stopping at limit. For example, 20 results with 3 matches give 3 entries, and
     * results without a title are skipped.
     */
    private suspend fun buildSimilarMatchesMovies(
        similar: List<com.jalranor.powtv_mobile.data.model.TmdbMovie>,
        limit: Int
    ): List<SimilarUi> {
        if (similar.isEmpty()) return emptyList()
        val out = ArrayList<SimilarUi>(limit)
        similar.take(20).forEach { m ->
            val title = m.title?.takeIf { it.isNotBlank() } ?: return@forEach
            // Takes the first four characters of the date: "2010-07-16" gives 2010, and a
            // malformed date gives null.
            val year = m.releaseDate?.take(4)?.toIntOrNull()
            // The local lookup uses the title, the original title when present, the year and the
            // TMDB id.
            val match = playlistRepositoryMatch(StreamType.MOVIE, listOfNotNull(title, m.originalTitle), year, m.id) ?: return@forEach
            out.add(
                SimilarUi(
                    localId = match.localId,
                    type = match.streamType,
                    title = title,
                    posterUrl = tmdbImage("w500", m.posterPath),
                    backdropUrl = tmdbImage("w1280", m.backdropPath)
                )
            )
            // Stops early so that no more repository lookups run once the limit is reached.
            if (out.size >= limit) return out
        }
        return out
    }

    /**
     * Applies the same steps as buildSimilarMatchesMovies, using the series name, original name
     * and first-air year.
     */
    private suspend fun buildSimilarMatchesTv(
        similar: List<com.jalranor.powtv_mobile.data.model.TmdbTv>,
        limit: Int
    ): List<SimilarUi> {
        if (similar.isEmpty()) return emptyList()
        val out = ArrayList<SimilarUi>(limit)
        similar.take(20).forEach { t ->
            val name = t.name?.takeIf { it.isNotBlank() } ?: return@forEach
            val year = t.firstAirDate?.take(4)?.toIntOrNull()
            val match = playlistRepositoryMatch(StreamType.SERIES, listOfNotNull(name, t.originalName), year, t.id) ?: return@forEach
            out.add(
                SimilarUi(
                    localId = match.localId,
                    type = match.streamType,
                    title = name,
                    posterUrl = tmdbImage("w500", t.posterPath),
                    backdropUrl = tmdbImage("w1280", t.backdropPath)
                )
            )
            if (out.size >= limit) return out
        }
        return out
    }

    /**
     * The preferred language is recomputed on every call from the current app locale.
     */
    private suspend fun playlistRepositoryMatch(
        type: StreamType,
        titles: List<String>,
        year: Int?,
        tmdbId: Int
    ): PlaylistItem? = repository.findBestMatchByAnyTitle(
        type = type,
        titles = titles,
        preferLanguage = getAppLang(),
        year = year,
        tmdbId = tmdbId
    )

    /**
     * A nameless member returns null and is dropped by the callers' mapNotNull, and a blank
     * character name becomes a null role.
     */
    private fun com.jalranor.powtv_mobile.data.model.TmdbCastMember.toPersonUi(): PersonUi? {
        val n = name?.takeIf { it.isNotBlank() } ?: return null
        val img = tmdbImage("w185", profilePath)
        val ch = character?.takeIf { it.isNotBlank() }
        return PersonUi(name = n, role = ch, profileUrl = img)
    }

    /**
     * A null input returns null without calling TitleCleaner.
     */
    internal fun extractYear(input: String?): Int? = input?.let(TitleCleaner::extractYear)

    /**
     * A null input is cleaned as an empty string.
     */
    internal fun cleanDisplayTitle(input: String?): String = TitleCleaner.cleanDisplayTitle(input.orEmpty())

    /**
     * Null means no result yet; otherwise the flag holds the Boolean that addDownload returned.
     * StateFlow drops equal values, so resetDownloadStatus must clear it before a second identical
     * result can be observed.
     */
    private val _downloadStatus = kotlinx.coroutines.flow.MutableStateFlow<Boolean?>(null)
    val downloadStatus: StateFlow<Boolean?> = _downloadStatus.asStateFlow()

    fun resetDownloadStatus() {
        _downloadStatus.value = null
    }

    /**
     * Returns without any effect when no item is displayed. The poster prefers the TMDB poster and
     * falls back to the item's logo.
     */
    fun download(episode: EpisodeUi? = null) {
        val item = _item.value ?: return
        val poster = _tmdbPosterUrl.value ?: item.logoUrl
        // For a movie, the extension is the text after the last dot of the URL with its query
        // removed: "a/film.mkv?t=1" gives "mkv".
        val (id, url, metadata) = if (episode == null) {
            Triple(
                OfflineDownloadIds.movie(item.localId),
                item.streamUrl,
                DownloadMetadata(
                    title = item.name, posterUrl = poster, type = item.streamType,
                    containerExtension = item.streamUrl.substringBefore('?').substringAfterLast('.'), originalId = OfflineDownloadIds.movie(item.localId),
                    localItemId = item.localId,
                ),
            )
        } else {
            // For an episode, if the session fields are incomplete, buildEpisodeUrl returns null
            // and the method returns without starting a download or changing the status.
            val episodeId = OfflineDownloadIds.episode(item.localId, episode.id)
            Triple(
                episodeId,
                buildEpisodeUrl(episode) ?: return,
                DownloadMetadata(
                    title = episode.title, posterUrl = episode.imageUrl ?: poster, type = StreamType.SERIES,
                    seriesId = item.id, seriesName = item.name, season = episode.season, episode = episode.episodeNum,
                    containerExtension = episode.containerExtension, originalId = episodeId,
                    localItemId = item.localId, episodeStreamId = episode.id,
                ),
            )
        }
        // The status is written only after addDownload returns.
        viewModelScope.launch {
            _downloadStatus.value = downloadRepository.addDownload(id, url, metadata)
        }
    }

    /**
     * Pairs an alternate item with the profile it belongs to. These values fill
     * crossProfileAlternates.
     */
    data class CrossProfileAlternate(
        val item: PlaylistItem,
        val profileName: String,
        val profileId: String
    )
}
