/*
 * Backs the series screen. It exposes read-only StateFlows for loading, categories, TMDB trending
 * and recent rows matched to local items, favorites, playback, logos and Trakt sections. The init
 * block first waits for the legacy data migration, then starts one long-lived collector per
 * source. Each active-profile emission resets the per-profile state and preloads data.
 * Hidden-category observation runs as a single replaceable job guarded by a lock and a generation
 * counter. Matched TMDB rows are stored as JSON in the cache directory, one file per language tag
 * and profile, and logo URLs are memoized in a synchronized map.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.model.TmdbTv
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.repository.TmdbRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import com.jalranor.powtv_mobile.data.trakt.TraktRepository
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbTv
import com.jalranor.powtv_mobile.util.AppLanguages
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import java.io.File
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each mutable flow is internal, while its read-only view is public. The collector and block
 * objects built with this@SeriesViewModel are handed the view model itself.
 */
@HiltViewModel
class SeriesViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val repository: PlaylistRepository,
    internal val tmdbRepository: TmdbRepository,
    private val settingsRepository: SettingsRepository,
    private val playbackRepository: PlaybackRepository,
    private val sessionRepository: SessionRepository,
    internal val traktRepository: TraktRepository
) : ViewModel() {

    // États
    internal val _isLoading = MutableStateFlow(true)
    /**
     * Starts true. It is set true again on each profile emission and on each refresh, and cleared
     * 500 ms after the preload returns.
     */
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    internal val _isEmpty = MutableStateFlow(false)
    val isEmpty: StateFlow<Boolean> = _isEmpty.asStateFlow()

    internal val _playbackProgress = MutableStateFlow<Map<Int, Float>>(emptyMap())
    val playbackProgress: StateFlow<Map<Int, Float>> = _playbackProgress.asStateFlow()

    internal val _recentlyWatched = MutableStateFlow<List<PlaylistItem>>(emptyList())
    val recentlyWatched: StateFlow<List<PlaylistItem>> = _recentlyWatched.asStateFlow()

    // Catégories
    internal val _categories = MutableStateFlow<List<String>>(emptyList())
    val categories: StateFlow<List<String>> = _categories.asStateFlow()

    /**
     * selectCategory stores any string here without checking it against the categories list.
     */
    internal val _selectedCategory = MutableStateFlow("All")
    val selectedCategory: StateFlow<String> = _selectedCategory.asStateFlow()

    internal val _categoryRows = MutableStateFlow<List<CategoryRowUi>>(emptyList())
    val categoryRows: StateFlow<List<CategoryRowUi>> = _categoryRows.asStateFlow()

    // TMDB
    internal val _tmdbTrending = MutableStateFlow<List<MatchedTmdbTv>>(emptyList())
    val tmdbTrending: StateFlow<List<MatchedTmdbTv>> = _tmdbTrending.asStateFlow()

    internal val _tmdbRecentlyAdded = MutableStateFlow<List<MatchedTmdbTv>>(emptyList())
    val tmdbRecentlyAdded: StateFlow<List<MatchedTmdbTv>> = _tmdbRecentlyAdded.asStateFlow()

    // Favoris
    internal val _favoriteIds = MutableStateFlow<Set<Int>>(emptySet())
    val favoriteIds: StateFlow<Set<Int>> = _favoriteIds.asStateFlow()

    internal val _favorites = MutableStateFlow<List<PlaylistItem>>(emptyList())
    val favorites: StateFlow<List<PlaylistItem>> = _favorites.asStateFlow()

    internal val _recentIptv = MutableStateFlow<List<PlaylistItem>>(emptyList())
    val recentIptv: StateFlow<List<PlaylistItem>> = _recentIptv.asStateFlow()

    // Logos
    private val _tvLogos = MutableStateFlow<Map<Int, String?>>(emptyMap())
    val tvLogos: StateFlow<Map<Int, String?>> = _tvLogos.asStateFlow()

    // Catégories cachées
    internal val _hiddenCategories = MutableStateFlow<Set<String>>(emptySet())

    /**
     * The map is synchronized because loadTvLogo reads it on the caller's thread and writes it
     * from launched coroutines. containsKey separates "looked up, no logo" from "never looked up",
     * so a null result is not fetched again.
     */
    private val tvLogoCache: MutableMap<Int, String?> = Collections.synchronizedMap(
        HashMap<Int, String?>()
    )

    // Cache TMDB
    internal var rawTrending: List<TmdbTv> = emptyList()
    internal var rawRecent: List<TmdbTv> = emptyList()

    /**
     * Replaced only inside restartHiddenJob, under hiddenJobLock. The old job is cancelled, and
     * the new one gets a freshly incremented generation that is passed to its collector.
     */
    private var hiddenJob: Job? = null
    internal var hiddenGeneration = 0
    private val hiddenJobLock = Any()

    internal val gson = Gson()

    internal val _traktWatchlistItems = MutableStateFlow<List<PlaylistItem>>(emptyList())
    val traktWatchlistItems: StateFlow<List<PlaylistItem>> = _traktWatchlistItems.asStateFlow()
    internal val _traktHistoryItems = MutableStateFlow<List<PlaylistItem>>(emptyList())
    val traktHistoryItems: StateFlow<List<PlaylistItem>> = _traktHistoryItems.asStateFlow()

    /**
     * Migration finishes before any observer starts. Each observe function launches its own
     * coroutine, so this block returns as soon as all five are launched.
     */
    init {
        viewModelScope.launch {
            repository.migrateLegacyDataIfNeeded()

            observeActiveProfile()
            observeTraktSections()
            observeFavorites()
            observePlayback()
            observePlaylistUpdates()
        }
    }

    private fun observeActiveProfile() {
        viewModelScope.launch {
            sessionRepository.activeProfile.collect { profile ->
                val profileId = profile?.id
                // Per-profile state is cleared before the suspending preload, so the previous
                // profile's favorites and logos are not shown while the new profile loads.
                _favoriteIds.value = emptySet()
                _favorites.value = emptyList()
                tvLogoCache.clear()
                _tvLogos.value = emptyMap()
                _isLoading.value = true
                repository.preloadCategoriesAndFirstPage(profileId)
                rawTrending = emptyList()
                rawRecent = emptyList()
                // The hidden-category observer is bound to the profile id, so it has to be
                // restarted on every profile change, after the profile's cached trending.
                ActiveProfileCollector<Unit>(this@SeriesViewModel).emit(profile)
                // The loading flag stays true for a fixed 500 ms after the preload and the
                // collector step.
                delay(500)
                _isLoading.value = false
            }
        }
    }

    private fun observeFavorites() {
        viewModelScope.launch {
            repository.getFavorites().collect(FavoritesCollector<Unit>(this@SeriesViewModel))
        }
    }

    private fun observePlayback() {
        viewModelScope.launch {
            playbackRepository.recents.collect(PlaybackCollector(this@SeriesViewModel))
        }
    }

    private fun observePlaylistUpdates() {
        viewModelScope.launch {
            repository.playlistUpdateEvent.collect(PlaylistUpdatesCollector(this@SeriesViewModel))
        }
    }

    private fun observeTraktSections() {
        viewModelScope.launch {
            // Charge d'abord le snapshot persistant ; un échec est ignoré.
            runCatching { traktRepository.hydrateFromDisk() }
            // These three children run concurrently inside this coroutine and are cancelled
            // together with viewModelScope.
            launch { TraktRefreshBlock(this@SeriesViewModel)() }
            launch { WatchlistTmdbSync(this@SeriesViewModel)() }
            launch { WatchedTmdbSync(this@SeriesViewModel)() }
            launch {
                // Recalcule les sections quand le profil actif change
                sessionRepository.activeProfile.collect {
                    _traktWatchlistItems.value =
                        traktSectionItems(traktRepository.getWatchlistTmdbIdsTv().first())
                    _traktHistoryItems.value =
                        traktSectionItems(traktRepository.getHistoryTmdbIdsTv().first())
                }
            }
        }
    }

    /**
     * An empty id set returns at once, with no profile or repository call. A failing profile
     * lookup falls back to a null profile id, and a failing repository query gives an empty list.
     * distinctBy keeps the first item for each localId: three ids resolving to four items, two of
     * which share a localId, yield three items.
     */
    internal suspend fun traktSectionItems(tmdbIds: Set<Int>): List<PlaylistItem> {
        if (tmdbIds.isEmpty()) return emptyList()
        val profileId = runCatching { sessionRepository.activeProfile.first()?.id }
            .getOrNull()
        val items = runCatching {
            repository.getItemsByTmdbIds(StreamType.SERIES, tmdbIds.toList(), profileId)
        }.getOrNull() ?: emptyList()
        val deduped = items.distinctBy { it.localId }
        Log.i("TraktSection", "SERIES ids=${tmdbIds.size} -> items=${deduped.size}")
        return deduped
    }

    private fun observeHiddenCategories(profileId: String?, generation: Int = 0): Job {
        // Runs on Dispatchers.Default. The hidden set and the category order are merged through
        // combineHiddenCategories each time either flow emits. The default generation of 0 is
        // never used by restartHiddenJob, which always passes an incremented value.
        return viewModelScope.launch(Dispatchers.Default) {
            combine(
                settingsRepository.hiddenCategories(StreamType.SERIES, profileId),
                settingsRepository.categoryOrder(StreamType.SERIES, profileId),
                ::combineHiddenCategories
            ).collect(HiddenCategoriesCollector<Unit>(generation, this@SeriesViewModel, profileId))
        }
    }

    // Logique core
    fun refresh() {
        viewModelScope.launch {
            _isLoading.value = true
            val profileId = sessionRepository.activeProfile.first()?.id
            // force = true is passed to the preload here, unlike the profile observer, and the
            // hidden job is restarted directly with the current profile id.
            repository.preloadCategoriesAndFirstPage(profileId, force = true)
            rawTrending = emptyList()
            rawRecent = emptyList()
            restartHiddenJob(profileId)
            delay(500)
            _isLoading.value = false
        }
    }

    internal fun restartHiddenJob(profileId: String?) {
        synchronized(hiddenJobLock) {
            // Cancel comes before launch, and ++ runs inside the lock, so generations strictly
            // increase (for example 3 becomes 4) even when refresh and a profile change race.
            hiddenJob?.cancel()
            hiddenJob = observeHiddenCategories(profileId, generation = ++hiddenGeneration)
        }
    }

    fun selectCategory(category: String) {
        _selectedCategory.value = category
    }

    fun toggleFavorite(localId: Int, target: Boolean) {
        // Only the repository is written. favoriteIds and favorites are not touched here.
        viewModelScope.launch { repository.setFavorite(localId, target) }
    }

    fun loadHeroLogo(tmdbId: Int?) = loadTvLogo(tmdbId)

    /**
     * A null id does nothing. A cached entry, including a cached null, is published without a
     * fetch. An unknown id launches a fetch, and the check inside the coroutine skips it if
     * another lookup already stored the key.
     */
    fun loadTvLogo(tmdbId: Int?) {
        if (tmdbId == null) return
        val cached = tvLogoCache[tmdbId]
        if (cached == null && !tvLogoCache.containsKey(tmdbId)) {
            viewModelScope.launch {
                if (tmdbId in tvLogoCache) return@launch
                val logoUrl = tmdbRepository.getTvLogoUrl(tmdbId).getOrNull()
                tvLogoCache[tmdbId] = logoUrl
                _tvLogos.update { current -> current + (tmdbId to logoUrl) }
            }
            return
        }
        // An existing entry in the published map is left as it is. Only a missing key is added
        // from the cache.
        _tvLogos.update { current ->
            if (tmdbId in current) current else current + (tmdbId to cached)
        }
    }

    // Helpers cache TMDB
    /** "FR" si la langue de l'app est le français, sinon "EN". */
    internal fun getAppLang(): String {
        // App-level locales win, and the system default is used when none are set. Only the
        // language part is compared: fr-CA gives "FR", and de or a null locale gives "EN".
        val appLocales = AppCompatDelegate.getApplicationLocales()
        val locale = if (!appLocales.isEmpty) appLocales[0] else LocaleListCompat.getDefault()[0]
        val languageCode = locale?.language
        return if (languageCode != null && languageCode.equals("fr", ignoreCase = true)) "FR" else "EN"
    }

    internal fun getLangSuffix(): String = AppLanguages.tmdbTag()

    /**
     * A null profile uses "default", giving series_trending_<tag>_default.json. The file name
     * therefore changes when the language tag changes.
     */
    internal fun getCacheFile(profileId: String?): File =
        File(context.cacheDir, "series_trending_${getLangSuffix()}_${profileId ?: "default"}.json")

    /**
     * A missing file, or a null parse result such as an empty file, clears both lists. Other
     * exceptions are logged and clear both lists too, so another profile's lists never stay.
     */
    internal fun loadCache(profileId: String?) {
        try {
            val file = getCacheFile(profileId)
            if (!file.exists()) {
                _tmdbTrending.value = emptyList()
                _tmdbRecentlyAdded.value = emptyList()
                return
            }
            // The file name alone selects the payload. Its stored profileId and lang fields are
            // not compared against the current values.
            val snapshot: SeriesCachePayload? =
                gson.fromJson(file.readText(), SeriesCachePayloadType().type)
            if (snapshot == null) {
                _tmdbTrending.value = emptyList()
                _tmdbRecentlyAdded.value = emptyList()
                return
            }
            _tmdbTrending.value = snapshot.trending
            _tmdbRecentlyAdded.value = snapshot.recent
            // Only the first five entries of each list have their logos prefetched. The rest load
            // on demand.
            snapshot.trending.take(5).forEach { loadTvLogo(it.tmdb.id) }
            snapshot.recent.take(5).forEach { loadTvLogo(it.tmdb.id) }
        } catch (e: Exception) {
            Log.w("SeriesVM", "Chargement TMDB séries échoué", e)
            _tmdbTrending.value = emptyList()
            _tmdbRecentlyAdded.value = emptyList()
        }
    }

    /**
     * Each show tries name, then originalName. The first title the repository matches supplies the
     * localId, and unmatched shows are dropped. The matching runs one show at a time. With limit 3
     * and localIds [10, 10, 11, 12], take gives [10, 10, 11], and distinctBy then leaves [10, 11].
     */
    internal suspend fun matchSeries(
        tvs: List<TmdbTv>,
        limit: Int,
        providerTitles: Set<String>,
        profileId: String?
    ): List<MatchedTmdbTv> = coroutineScope {
        // take(limit) runs before distinctBy, so duplicate local ids can leave fewer than
        // limit results.
        tvs.mapNotNull { tv ->
            val candidates = listOfNotNull(tv.name, tv.originalName)
            candidates.firstNotNullOfOrNull { title ->
                repository.matchTvWithProvider(title, tv.id, profileId)
            }?.let { localId ->
                MatchedTmdbTv(tv, localId)
            }
        }.take(limit).distinctBy { it.localId }
    }

    /**
     * Null lists are written as empty lists. The write runs on Dispatchers.IO without being
     * awaited, so a loadCache that follows at once may read the previous file.
     */
    internal fun saveCache(
        profileId: String?,
        trending: List<MatchedTmdbTv>?,
        recent: List<MatchedTmdbTv>?
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            SaveCacheBlock(trending.orEmpty(), recent.orEmpty(), profileId, this@SeriesViewModel)()
        }
    }

    /**
     * The JSON shape that saveCache writes and loadCache reads through Gson.
     */
    data class SeriesCachePayload(
        val profileId: String?,
        val lang: String,
        val trending: List<MatchedTmdbTv>,
        val recent: List<MatchedTmdbTv>
    )

    /**
     * One named row of playlist items for the category view.
     */
    data class CategoryRowUi(
        val name: String,
        val items: List<PlaylistItem>
    )
}
