/*
 * Drives a series catalog screen: it loads series page by page for a chosen category and sort
 * order, keeps first pages in an in-memory cache keyed by profile, category and sort, and saves
 * the first page of "All" to a JSON file so the next start can show content before the database
 * answers. Startup first seeds state from that file and then follows the active profile, while a
 * second coroutine follows playback recents. Category loads go through loadSeries or a cache hit
 * in selectCategory, and loadMore appends further pages. loadJob ties these together, since each
 * new load cancels the previous one and pagination drops results if it changed meanwhile.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import android.app.Application
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.jalranor.powtv_mobile.core.R
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import com.jalranor.powtv_mobile.data.trakt.TraktRepository

import java.io.File
import java.util.concurrent.ConcurrentHashMap

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.scan

/**
 * Holds all catalog state as StateFlows for the UI; the internal fields are shared with the
 * collector classes this model passes itself to.
 */
@HiltViewModel
class SeriesViewModel @Inject constructor(
    internal val repository: PlaylistRepository,
    private val settingsRepository: SettingsRepository,
    private val sessionRepository: SessionRepository,
    private val playbackRepository: PlaybackRepository,
    private val traktRepository: TraktRepository,
    private val app: Application
) : ViewModel() {

    /**
     * Categories fed by live flows or Trakt rather than pages: they are never served from or
     * written to the content cache, and loadMore ignores them.
     */
    private val noCacheCategories = setOf("Reprendre", "Favoris", CAT_TRAKT_LIST, CAT_TRAKT_HISTORY)
    /**
     * True on leanback devices; TV uses a single disk snapshot file and is the only place
     * background warm-up runs.
     */
    private val isTv = app.packageManager.hasSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK)

    internal val _categories = MutableStateFlow<List<String>>(emptyList())
    val categories: StateFlow<List<String>> = _categories.asStateFlow()
    
    /**
     * "All" is also the only category whose first page is written to the disk snapshot.
     */
    internal val _selectedCategory = MutableStateFlow("All")
    val selectedCategory: StateFlow<String> = _selectedCategory.asStateFlow()
    
    internal val _series = MutableStateFlow<List<PlaylistItem>>(emptyList())
    val series: StateFlow<List<PlaylistItem>> = _series.asStateFlow()
    
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    private val _isPaginating = MutableStateFlow(false)
    val isPaginating: StateFlow<Boolean> = _isPaginating.asStateFlow()
    
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    
    private var currentPage = 0
    /**
     * Page size for every paginated query; a raw result shorter than this marks the last page.
     */
    private val PAGE_SIZE = 60
    private var isLastPage = false
    private var loadJob: Job? = null
    private var prefetchJob: Job? = null
    internal var hiddenJob: Job? = null
    internal var warmUpJob: Job? = null

    private val seriesLogoCache = java.util.concurrent.ConcurrentHashMap<Int, String>()
    /**
     * Keys are "profile|category|sort", so entries fetched under another profile or sort order are
     * never returned for the current one.
     */
    internal val seriesContentCache = ConcurrentHashMap<String, List<PlaylistItem>>()
    internal var currentProfileId: String? = null
    /**
     * Set to "All" when the disk snapshot filled the list, so the first loadSeries of that
     * category keeps it on screen instead of clearing it.
     */
    internal var seededCategory: String? = null
    
    internal val _playbackProgress = MutableStateFlow<Map<Int, Float>>(emptyMap())
    val playbackProgress: StateFlow<Map<Int, Float>> = _playbackProgress.asStateFlow()

    internal val _hiddenCategories = MutableStateFlow<Set<String>>(emptySet())

    /**
     * Maps a category to its list index and pixel offset so each category restores its own scroll.
     */
    internal val _savedScrollPositions = MutableStateFlow<Map<String, Pair<Int, Int>>>(emptyMap())
    val savedScrollPositions: StateFlow<Map<String, Pair<Int, Int>>> = _savedScrollPositions.asStateFlow()

    // ─── Tri ───────────────────────────────────────────────────────────────────
    private val _sortOrder = MutableStateFlow("Date d'ajout")
    val sortOrder: StateFlow<String> = _sortOrder.asStateFlow()

    /**
     * The first coroutine runs its two steps in order: the disk seed finishes before the profile
     * is observed, so snapshot content appears before any database load replaces it.
     */
    init {
        viewModelScope.launch {
            // Seed depuis le snapshot disque AVANT d'observer le profil.
            seedFromDiskCache()
            observeActiveProfile()
        }
        viewModelScope.launch {
            playbackRepository.recents.collect(SeriesPlaybackProgressCollector(this@SeriesViewModel))
        }
    }

    fun saveScrollPosition(category: String, index: Int, offset: Int) {
        // Adding to the map replaces any earlier position saved for the same category.
        _savedScrollPositions.value = _savedScrollPositions.value + (category to Pair(index, offset))
    }

    fun getSavedScrollPosition(category: String): Pair<Int, Int>? {
        return _savedScrollPositions.value[category]
    }

    // Observer SEULEMENT le profil actif, pas TOUTES les configs
    private fun observeActiveProfile() {
        viewModelScope.launch {
            sessionRepository.activeProfile.collect(SeriesActiveProfileCollector(this@SeriesViewModel))
        }
    }

    /**
     * Combines hidden, locked and ordered category settings with a value scanned from playlist
     * update events; onStart emits once so combine can produce a first value without waiting for
     * an update, and debounce(80) collapses bursts of setting changes into one collection.
     */
    internal fun observeHiddenCategories(profileId: String): Job = viewModelScope.launch {
        combine(
            settingsRepository.hiddenCategories(StreamType.SERIES, profileId),
            settingsRepository.lockedCategories(StreamType.SERIES, profileId),
            settingsRepository.categoryOrder(StreamType.SERIES, profileId),
            repository.playlistUpdateEvent.onStart { emit(Unit) }.scan(0, ::nextCount),
            ::mergeHidden
        )
            .distinctUntilChanged()
            .debounce(80)
            .collect(SeriesHiddenCategoriesCollector(this@SeriesViewModel))
    }

    fun prefetchCategory(category: String) {
        if (category in noCacheCategories) return

        // Clé de cache scopée au profil : évite les contenus périmés inter-profil.
        val key = "${currentProfileId ?: ""}|$category|${_sortOrder.value}"
        // A warm key skips the fetch entirely.
        if (seriesContentCache.containsKey(key)) return   // déjà warm : 0 I/O

        // Only one prefetch runs at a time; a newer request cancels the previous one.
        prefetchJob?.cancel()
        prefetchJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val items = filterVisibleItems(
                    repository.getItemsPaginated(StreamType.SERIES, category, PAGE_SIZE, 0, _sortOrder.value),
                    _hiddenCategories.value
                )
                // Checked again after the fetch so an entry written meanwhile by loadSeries or
                // warm-up is kept, and an empty result is never cached.
                if (!seriesContentCache.containsKey(key) && items.isNotEmpty()) {
                    seriesContentCache[key] = items
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * Pré-charge jusqu'à 15 catégories en arrière-plan (TV uniquement).
     */
    internal fun warmUpAllCategories(categories: List<String>) {
        if (!isTv) return
        warmUpJob?.cancel()
        warmUpJob = viewModelScope.launch(Dispatchers.IO) {
            // ── Snapshot du profil et de l'ordre de tri au lancement ──
            val sortAtLaunch = _sortOrder.value
            val profileAtLaunch = currentProfileId ?: return@launch

            // The short delay lets the visible category's own load go first; an ongoing import
            // stops warm-up, both here and before each category.
            delay(300)
            if (repository.isImporting.value) return@launch

            // Cap à 15 catégories max.
            val toWarm = categories
                .filter { it !in noCacheCategories && it != _selectedCategory.value }
                .take(15)

            // Example: 20 eligible categories with the selected one among them leaves 19, and only
            // the first 15 are fetched, with 30 ms between requests.
            for (category in toWarm) {
                val key = "$profileAtLaunch|$category|$sortAtLaunch"
                if (seriesContentCache.containsKey(key)) continue  // déjà en cache
                if (repository.isImporting.value) return@launch
                try {
                    val items = filterVisibleItems(
                        repository.getItemsPaginated(StreamType.SERIES, category, PAGE_SIZE, 0, sortAtLaunch),
                        _hiddenCategories.value
                    )
                    if (!seriesContentCache.containsKey(key) && items.isNotEmpty()) {
                        seriesContentCache[key] = items
                    }
                } catch (_: Exception) {}
                delay(30)
            }
        }
    }

    fun setSortOrder(order: String) {
        // Warm-up is cancelled first so it cannot write entries for the old order after the cache
        // is cleared.
        warmUpJob?.cancel()
        // Clearing drops entries for every sort order, not only the current one, then the visible
        // category reloads and warm-up restarts under the new order.
        seriesContentCache.clear()
        _sortOrder.value = order
        loadSeries(_selectedCategory.value, _hiddenCategories.value, order)
        warmUpAllCategories(_categories.value)
    }

    fun selectCategory(category: String) {
        _selectedCategory.value = category
        val key = "${currentProfileId ?: ""}|$category|${_sortOrder.value}"
        // Categories in noCacheCategories always go through loadSeries.
        val cached = if (category in noCacheCategories) null else seriesContentCache[key]
        if (cached != null) {
            // Cancelling the running load keeps it from overwriting the cached list with a late
            // result.
            loadJob?.cancel()
            // A cached list stands for page 0, so currentPage is 1 and the next loadMore reads
            // offset 60. The cached list is filtered, so the last page is found by loadMore.
            currentPage = 1
            isLastPage = false
            _series.value = cached
            _isLoading.value = false
            _error.value = null
            return
        }
        loadSeries(category, _hiddenCategories.value)
    }

    fun refresh() {
        viewModelScope.launch {
            val pid = sessionRepository.activeProfile.firstOrNull()?.id
            // Reloads categories and the first page for the active profile before the selected
            // category is shown again.
            repository.preloadCategoriesAndFirstPage(pid, true)
            selectCategory(_selectedCategory.value)
        }
    }

    internal fun loadSeries(
        category: String,
        hidden: Set<String>,
        order: String = _sortOrder.value
    ) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // The seeded flag is consumed once: seededCategory is cleared right away, so only the
            // first load after a disk seed keeps the existing list.
            val seeded = seededCategory == category && _series.value.isNotEmpty()
            seededCategory = null
            _isLoading.value = !seeded
            _error.value = null
            currentPage = 0
            isLastPage = false

            if (!seeded) _series.value = emptyList()

            try {
                // These four categories collect a flow for as long as the job lives, so the job
                // only ends when the next load cancels it; none of them uses paging.
                when (category) {
                    CAT_TRAKT_HISTORY -> { _isLoading.value = false; primeTrakt(false)
                        traktRepository.watchedShowTmdbs.collect(HiddenIdsCollector(this@SeriesViewModel, hidden, order)); return@launch }
                    CAT_TRAKT_LIST -> { _isLoading.value = false; primeTrakt(true)
                        traktRepository.watchlistShowTmdbs.collect(HiddenIdsRefreshCollector(this@SeriesViewModel, hidden, order)); return@launch }
                    "Favoris" -> { _isLoading.value = false
                        repository.getFavorites().collect(LoadSeriesCollector(this@SeriesViewModel, hidden, order)); return@launch }
                    "Reprendre" -> { _isLoading.value = false
                        playbackRepository.recents.collect(SeriesProgressCollector(this@SeriesViewModel)); return@launch }
                }
                // currentPage was just reset to 0, so this is always the first page; later pages
                // come from loadMore.
                val offset = currentPage * PAGE_SIZE
                val rawItems = repository.getItemsPaginated(StreamType.SERIES, category, PAGE_SIZE, offset, order)
                val filtered = withContext(Dispatchers.Default) {
                    filterVisibleItems(rawItems, hidden)
                }

                // The list is replaced, not appended, because this is a first page.
                _series.value = filtered

                // Seule la première page non vide est mise en cache.
                if (offset == 0 && category !in noCacheCategories && filtered.isNotEmpty()) {
                    val key = "${currentProfileId ?: ""}|$category|$order"
                    if (!seriesContentCache.containsKey(key)) {
                        seriesContentCache[key] = filtered
                    }
                    // ── Snapshot disque : série "All" première page pleine ──
                    if (category == "All" && filtered.size >= PAGE_SIZE) {
                        saveDiskSnapshot(filtered)
                    }
                }
                // Example: 45 raw items with a page size of 60 sets currentPage to 1 and marks the
                // last page, so loadMore does nothing.
                currentPage++
                if (rawItems.size < PAGE_SIZE) isLastPage = true
                _isLoading.value = false
            } catch (e: CancellationException) {
                // Rethrown so a load cancelled by a newer one is not reported as an error.
                throw e
            } catch (e: Exception) {
                _error.value = app.getString(R.string.err_load_series)
                _isLoading.value = false
            }
        }
    }

    // ── Snapshot disque local ─────────────────────────────────────────────────

    private data class SeriesCatalogSnapshot(
        val categories: List<String>,
        val items: List<com.jalranor.powtv_mobile.data.model.PlaylistItem>
    )

    internal fun catalogCacheFile(): File {
        /**
         * Non-TV devices keep one file per profile id, so seeding must know the profile before
         * reading it.
         */
        val suffix = if (isTv) "tv_single_cache" else (currentProfileId ?: "default")
        return File(app.cacheDir, "catalog_series_${suffix}.json")
    }

    // Seed initial : pré-remplit catégories + première page depuis le snapshot disque.
    private suspend fun seedFromDiskCache(): Unit = withContext(Dispatchers.IO) {
        // On phones the profile id is resolved first so the file name matches the one
        // saveDiskSnapshot writes for that profile.
        if (!isTv && currentProfileId == null) {
            try { currentProfileId = sessionRepository.activeProfile.firstOrNull()?.id } catch (_: Exception) { return@withContext }
        }
        try {
            val file = catalogCacheFile()
            if (!file.exists()) return@withContext
            val json = file.readText()
            val snapshot = Gson().fromJson<com.jalranor.powtv_mobile.ui.viewmodel.SeriesCatalogSnapshot>(
                json, SeriesCatalogSnapshotToken().type
            )
            // An empty snapshot is treated as no snapshot.
            if (snapshot == null || snapshot.items.isEmpty()) return@withContext
            // Only empty state is filled, so values that arrived from the database first are never
            // overwritten by older disk data.
            if (_categories.value.isEmpty() && snapshot.categories.isNotEmpty()) {
                _categories.value = snapshot.categories
            }
            if (_series.value.isEmpty()) {
                _series.value = snapshot.items
                seededCategory = "All"
            }
        } catch (_: Exception) { /* cache corrompu → ignorer silencieusement */ }
    }

    // Sauvegarde le snapshot après un chargement réussi sur "All".
    // Les catégories sont capturées avant le lancement de l'écriture.
    private fun saveDiskSnapshot(items: List<com.jalranor.powtv_mobile.data.model.PlaylistItem>) {
        val cats = _categories.value
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The file name is computed when the write runs, so it uses the profile current at
                // that moment.
                val file = catalogCacheFile()
                file.writeText(Gson().toJson(SeriesCatalogSnapshot(cats, items)))
            } catch (_: Exception) { }
        }
    }

    /** Applique le tri demandé par l'utilisateur. */
    internal fun sortItems(items: List<PlaylistItem>, order: String): List<PlaylistItem> = when (order) {
        "Nom"    -> items.sortedWith(PlaylistItemNameComparator())
        "Note"   -> items.sortedWith(PlaylistItemRatingDescComparator())
        else     -> items.sortedWith(PlaylistItemAddedDescComparator())
    }

    /**
     * Jobs are cancelled after the state is reset, and clearing the cache frees the held item
     * lists.
     */
    override fun onCleared() {
        super.onCleared()
        seriesContentCache.clear()
        _categories.value = emptyList()
        _series.value = emptyList()
        _savedScrollPositions.value = emptyMap()
        warmUpJob?.cancel()
        prefetchJob?.cancel()
        hiddenJob?.cancel()
        loadJob?.cancel()
    }

    fun loadMore() {
        // Skipped while a first load, another page or any load job is running, or after the last
        // page was found.
        if (_isLoading.value || _isPaginating.value || isLastPage || loadJob?.isActive == true) return
        val category = _selectedCategory.value
        if (category in noCacheCategories) return

        _isPaginating.value = true
        // The job reference is kept so a result that arrives after a new load started can be
        // recognised and dropped.
        val job = loadJob
        viewModelScope.launch {
            try {
                // Capture hidden categories once at the start
                val hidden = _hiddenCategories.value
                // Example: after the first page currentPage is 1, so this reads offset 60.
                val offset = currentPage * PAGE_SIZE
                val sort = _sortOrder.value
                val newItems = repository.getItemsPaginated(StreamType.SERIES, category, PAGE_SIZE, offset, sort)

                // The result is dropped if the user switched category or sort, or a reload started,
                // during the request.
                if (category == _selectedCategory.value && sort == _sortOrder.value && loadJob === job) {
                    val filteredNew = newItems.filter { item ->
                        val title = item.groupTitle
                        // Items without a group title are always kept; others are dropped when
                        // their trimmed title is in the hidden set.
                        title.isNullOrBlank() || title.trim() !in hidden
                    }

                    // The end is judged on the raw page, before filtering, so a page emptied by
                    // hidden categories still lets paging continue.
                    if (newItems.isEmpty() || newItems.size < PAGE_SIZE) {
                        isLastPage = true
                    } else {
                        currentPage++
                    }

                    if (filteredNew.isNotEmpty()) {
                        // Dedupe by localId
                        val newLocalIds = _series.value.map { it.localId }.toSet()
                        // Items already shown are skipped by localId, so overlapping pages never
                        // duplicate a series.
                        val filteredToAdd = filteredNew.filter { item -> item.localId !in newLocalIds }
                        _series.value = _series.value + filteredToAdd
                    }
                }
            } catch (_: Exception) {} finally {
                // Reset in finally so a failed request does not block later pagination; errors
                // here are not shown to the user.
                _isPaginating.value = false
            }
        }
    }

    /** Primes the local Trakt mirror (disk hydrate + refresh) before reading it. */
    private fun primeTrakt(watchlist: Boolean) {
        // Runs in its own coroutine so the caller can start collecting at once; the disk hydrate
        // comes before the network refresh, and failures of either are swallowed.
        viewModelScope.launch {
            runCatching { traktRepository.hydrateFromDisk() }
            runCatching { if (watchlist) traktRepository.refreshWatchlistTmdbs() else traktRepository.refreshWatched() }
        }
    }

    internal suspend fun traktCategories(): List<String> {
        // Both checks must pass; otherwise no Trakt categories are offered.
        if (!traktRepository.isConfigured()) return emptyList()
        if (!traktRepository.isConnected()) return emptyList()
        return listOf(CAT_TRAKT_LIST, CAT_TRAKT_HISTORY)
    }

    /**
     * Real series for the given Trakt TMDB ids, with hidden categories removed
     * and the requested sort order applied.
     */
    internal suspend fun traktItems(tmdbIds: Set<Int>, hidden: Set<String>, order: String): List<PlaylistItem> {
        // An empty id set returns at once without querying the repository.
        if (tmdbIds.isEmpty()) return emptyList()
        // A failing repository query yields an empty list instead of an error.
        val raw = runCatching {
            repository.getItemsByTmdbIds(StreamType.SERIES, tmdbIds.toList(), currentProfileId)
        }.getOrNull().orEmpty()
        val out = withContext(Dispatchers.Default) { traktItemsOut(this@SeriesViewModel, raw, order, hidden) }
        Log.i("TraktSection", "SERIES ids=${tmdbIds.size} -> items=${out.size}")
        return out
    }

    /**
     * These names are both shown as categories and matched in noCacheCategories and loadSeries.
     */
    companion object TraktCats {
        const val CAT_TRAKT_HISTORY = "Trakt historique"
        const val CAT_TRAKT_LIST = "Trakt liste"
    }
}
