package com.jalranor.powtv_mobile.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import com.jalranor.powtv_mobile.data.trakt.TraktRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class MoviesViewModel @Inject constructor(
    internal val repository: PlaylistRepository,
    private val settingsRepository: SettingsRepository,
    private val sessionRepository: SessionRepository,
    private val playbackRepository: PlaybackRepository,
    private val traktRepository: TraktRepository,
    private val app: android.app.Application
) : ViewModel() {

    /** Cache des logos de films par id. */
    private val movieLogoCache = java.util.concurrent.ConcurrentHashMap<Int, String>()

    // Cache du contenu complet des catégories par profil
    // Clé: "$profileId|$categoryName|$sortOrder"
    internal val movieContentCache =
        java.util.concurrent.ConcurrentHashMap<String, List<PlaylistItem>>()

    // Pré-chargement des catégories en arrière-plan (TV uniquement).
    internal var warmUpJob: Job? = null

    /**
     * Catégories dont la liste d'items n'est jamais mise en cache : leur contenu
     * dépend soit du profil actif (Favoris, Reprendre), soit de Trakt
     * (watchlist/watched).
     */
    private val noCacheCategories = setOf(
        "Reprendre", "Favoris", CAT_TRAKT_LIST, CAT_TRAKT_HISTORY
    )

    // Le pré-chargement des catégories ne sert que sur un appareil TV.
    private val isTv: Boolean =
        app.packageManager.hasSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK)

    internal var currentProfileId: String? = null
    internal var hiddenJob: Job? = null

    internal val _categories = MutableStateFlow<List<String>>(emptyList())
    val categories: StateFlow<List<String>> = _categories.asStateFlow()

    internal val _selectedCategory = MutableStateFlow("All")
    val selectedCategory: StateFlow<String> = _selectedCategory.asStateFlow()

    internal val _movies = MutableStateFlow<List<PlaylistItem>>(emptyList())
    val movies: StateFlow<List<PlaylistItem>> = _movies.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _isPaginating = MutableStateFlow(false)
    val isPaginating: StateFlow<Boolean> = _isPaginating.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private var currentPage = 0
    /**
     * One page holds 60 items. The same value is used for offsets, for detecting the last page and
     * for the snapshot threshold.
     */
    private val PAGE_SIZE = 60
    private var isLastPage = false
    private var loadJob: Job? = null

    // Progression de lecture par id, alimentée en continu par getRecents().
    internal val _playbackProgress = MutableStateFlow<Map<Int, Float>>(emptyMap())
    val playbackProgress: StateFlow<Map<Int, Float>> = _playbackProgress.asStateFlow()

    internal val _hiddenCategories = MutableStateFlow<Set<String>>(emptySet())

    // Navigation scroll: mémorise la position (index, offset) par catégorie
    internal val _savedScrollPositions = MutableStateFlow<Map<String, Pair<Int, Int>>>(emptyMap())
    val savedScrollPositions: StateFlow<Map<String, Pair<Int, Int>>> =
        _savedScrollPositions.asStateFlow()

    /**
     * A new map is assigned so that the StateFlow emits. Saving the same category again replaces
     * its earlier position.
     */
    fun saveScrollPosition(category: String, index: Int, offset: Int) {
        _savedScrollPositions.value =
            _savedScrollPositions.value + (category to Pair(index, offset))
    }

    fun getSavedScrollPosition(category: String): Pair<Int, Int>? {
        return _savedScrollPositions.value[category]
    }

    private val _sortOrder = MutableStateFlow("Date d'ajout")
    val sortOrder: StateFlow<String> = _sortOrder.asStateFlow()

    // Catégorie dont les items ont été affichés depuis le cache disque : loadMovies
    // la consomme une seule fois pour ne pas vider la grille déjà à l'écran.
    internal var seededCategory: String? = null

    companion object TraktCats {
        const val CAT_TRAKT_LIST = "Trakt liste"
        const val CAT_TRAKT_HISTORY = "Trakt historique"
    }

    init {
        viewModelScope.launch {
            // Précharge le cache disque (rapide) AVANT d'observer le profil pour que
            // le chip « All » et la grille s'affichent instantanément (premier frame),
            // au lieu d'un loader le temps du réseau.
            seedFromDiskCache()
            observeActiveProfile()
        }

        // Progression de lecture tenue à jour en continu, quelle que soit la
        // catégorie affichée.
        viewModelScope.launch {
            playbackRepository.recents.collect(MoviesPlaybackProgressCollector(this@MoviesViewModel))
        }
    }

    /** Pré-charge en arrière-plan la première page d'une catégorie pas encore en cache. */
    fun prefetchCategory(category: String) {
        // Les catégories jamais cachées (Reprendre/Favoris/Trakt) n'ont rien à
        // pré-charger : leur contenu dépend du profil actif ou de Trakt.
        if (category in noCacheCategories) return
        // With no profile yet, the key starts with an empty id, for example "|Action|Nom".
        val cacheKey = "${currentProfileId ?: ""}|$category|${_sortOrder.value}"
        if (movieContentCache.containsKey(cacheKey)) return

        // Only one prefetch runs at a time. A newer request cancels the previous one.
        prefetchJob?.cancel()
        prefetchJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val items = repository.getItemsPaginated(
                    StreamType.MOVIE,
                    category,
                    PAGE_SIZE,
                    0,
                    _sortOrder.value
                )
                // The key is checked again after the request so that a list already stored by
                // loadMovies or the warm-up is not replaced. Empty results are not cached, so a
                // later attempt fetches again.
                val visible = filterVisibleItems(items, _hiddenCategories.value)
                if (!movieContentCache.containsKey(cacheKey) && visible.isNotEmpty()) {
                    movieContentCache[cacheKey] = visible
                }
            } catch (_: Exception) {
            }
        }
    }

    private var prefetchJob: Job? = null

    /**
     * Pré-charge en arrière-plan la première page des catégories visibles
     * (15 au plus, hors catégorie sélectionnée et catégories jamais cachées).
     *
     * Effet : un clic sur un chip s'affiche depuis movieContentCache sans attendre.
     *
     * Les catégories sont chargées une par une, avec une courte pause entre chacune.
     */
    internal fun warmUpAllCategories(categories: List<String>) {
        // Seul l'appareil TV en a besoin.
        if (!isTv) return
        warmUpJob?.cancel()
        warmUpJob = viewModelScope.launch(Dispatchers.IO) {
            val sort = _sortOrder.value
            // Nothing is warmed up before a profile is known, because the cache key would not
            // match later lookups.
            val profile = currentProfileId ?: return@launch
            // Laisse passer le clic en cours avant de charger.
            delay(300)
            // Warm-up gives way to a playlist import. It is checked again before each category,
            // because an import can start during the loop.
            if (repository.isImporting.value) return@launch
            val toWarm = categories.filter { it !in noCacheCategories && it != _selectedCategory.value }.take(15)
            for (cat in toWarm) {
                val cacheKey = "$profile|$cat|$sort"
                if (movieContentCache.containsKey(cacheKey)) continue
                if (repository.isImporting.value) return@launch
                try {
                    val items = repository.getItemsPaginated(
                        StreamType.MOVIE, cat, PAGE_SIZE, 0, sort
                    )
                    val visible = filterVisibleItems(items, _hiddenCategories.value)
                    if (!movieContentCache.containsKey(cacheKey) && visible.isNotEmpty()) {
                        movieContentCache[cacheKey] = visible
                    }
                } catch (_: Exception) {
                }
                delay(30) // espace les requêtes entre deux catégories
            }
        }
    }

    private fun observeActiveProfile() {
        viewModelScope.launch {
            sessionRepository.activeProfile.collect(MoviesActiveProfileCollector(this@MoviesViewModel))
        }
    }

    internal fun observeHiddenCategories(profileId: String): Job {
        // Compteur relancé à chaque import de playlist pour ré-émettre les
        // catégories une fois l'import terminé.
        val importTrigger = repository.playlistUpdateEvent
            .onStart { emit(Unit) }
            .scan(0, ::nextCount)
        return viewModelScope.launch {
            combine(
                settingsRepository.hiddenCategories(StreamType.MOVIE, profileId),
                settingsRepository.lockedCategories(StreamType.MOVIE, profileId),
                settingsRepository.categoryOrder(StreamType.MOVIE, profileId),
                importTrigger,
                ::mergeHidden
            )
                .distinctUntilChanged()
                // Regroupe les ré-émissions rapprochées.
                .debounce(80)
                .collect(MoviesHiddenCategoriesCollector(this@MoviesViewModel))
        }
    }

    fun setSortOrder(order: String) {
        // Le tri change le contenu de chaque catégorie : on invalide le pré-chargement
        // et le cache pour ne ré-afficher que du frais (la catégorie active re-charge
        // d'elle-même via loadMovies ci-dessous).
        warmUpJob?.cancel()
        // The cache is cleared before the new order is published, so no lookup can return a list
        // sorted the old way.
        movieContentCache.clear()
        _sortOrder.value = order
        loadMovies(_selectedCategory.value, _hiddenCategories.value, order)
        warmUpAllCategories(_categories.value)
    }

    fun selectCategory(category: String) {
        _selectedCategory.value = category

        // Cache mémoire : les catégories jamais cachées passent toujours par loadMovies.
        val cacheKey = "${currentProfileId ?: ""}|$category|${_sortOrder.value}"
        val cached = if (category in noCacheCategories) null else movieContentCache[cacheKey]
        if (cached != null) {
            loadJob?.cancel()
            // A cached first page counts as page 1, matching what loadMovies leaves after its
            // first fetch. The cached list is filtered, so the last page is found by loadMore.
            currentPage = 1
            isLastPage = false
            _movies.value = cached
            _isLoading.value = false
            _error.value = null
            return
        }

        loadMovies(category, _hiddenCategories.value, _sortOrder.value)
    }

    fun refresh() {
        viewModelScope.launch {
            val profileId = sessionRepository.activeProfile.firstOrNull()?.id
            // The true argument is passed before re-selecting, so the category is read again from
            // the cache or from loadMovies.
            repository.preloadCategoriesAndFirstPage(profileId, true)
            selectCategory(_selectedCategory.value)
        }
    }

    fun loadMore() {
        // One request at a time. This also keeps the first load and loadMore from running
        // together.
        if (_isLoading.value || _isPaginating.value || isLastPage || loadJob?.isActive == true) return
        val category = _selectedCategory.value
        // Les catégories jamais cachées (Reprendre, Favoris, Trakt) n'ont
        // qu'une seule "page" : loadMovies les charge en entier d'un coup.
        if (category in noCacheCategories) return

        _isPaginating.value = true
        val job = loadJob
        viewModelScope.launch {
            try {
                // For example, currentPage 2 gives offset 120.
                val offset = currentPage * PAGE_SIZE
                val currentHidden = _hiddenCategories.value
                val sortKey = _sortOrder.value

                val nextPage = repository.getItemsPaginated(
                    StreamType.MOVIE, category, PAGE_SIZE, offset, sortKey
                )

                // Vérifie si la catégorie, le tri et le chargement sont toujours les mêmes
                if (category == _selectedCategory.value && sortKey == _sortOrder.value && loadJob === job) {
                    val safeNext = filterVisibleItems(nextPage, currentHidden)

                    // The end of paging is decided from the raw page size, not the filtered one. A
                    // full page whose items are all hidden does not stop pagination.
                    if (nextPage.isEmpty() || nextPage.size < PAGE_SIZE) {
                        isLastPage = true
                    } else {
                        currentPage++
                    }

                    if (safeNext.isNotEmpty()) {
                        // Ignore les items déjà affichés.
                        val existingIds = _movies.value.map { it.localId }.toSet()
                        val newItems = safeNext.filter { it.localId !in existingIds }
                        _movies.value = _movies.value + newItems
                    }
                }
            } catch (_: Exception) {
                // Erreur de pagination silencieuse
            } finally {
                _isPaginating.value = false
            }
        }
    }

    internal fun loadMovies(
        category: String,
        currentHidden: Set<String>,
        sortKey: String = _sortOrder.value
    ) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Items déjà affichés depuis le cache disque : pas de loader ni de
            // grille vidée. Le marqueur n'est utilisé qu'une fois.
            val preseeded = seededCategory == category && _movies.value.isNotEmpty()
            seededCategory = null
            _isLoading.value = !preseeded
            _error.value = null
            currentPage = 0
            isLastPage = false
            if (!preseeded) _movies.value = emptyList()

            try {
                // Catégories Trakt : les ids TMDB de la watchlist/de l'historique sont
                // associés aux items du catalogue local.
                when (category) {
                    CAT_TRAKT_LIST -> {
                        // The loader is turned off at once because the list arrives through the
                        // collected flow.
                        _isLoading.value = false
                        primeTrakt(watchlist = true)
                        // This collection runs as long as the flow emits and is stopped by the
                        // loadJob cancel in the next loadMovies. The list follows watchlist
                        // updates from primeTrakt.
                        traktRepository.watchlistMovieTmdbs
                            .collect(LoadMoviesTraktWatchlistCollector(this@MoviesViewModel, currentHidden, sortKey))
                    }

                    CAT_TRAKT_HISTORY -> {
                        _isLoading.value = false
                        primeTrakt(watchlist = false)
                        traktRepository.watchedMovieTmdbs
                            .collect(LoadMoviesTraktHistoryCollector(this@MoviesViewModel, currentHidden, sortKey))
                    }
                }

                // "Reprendre" = les films lus récemment (getRecents).
                if (category == "Reprendre") {
                    _isLoading.value = false
                    // The list is rebuilt on every recents emission until loadJob is cancelled, so
                    // no page is kept or cached for "Reprendre".
                    playbackRepository.recents.collect(LoadMoviesResumeCollector(this@MoviesViewModel))
                    return@launch
                }

                // "Favoris" = films favoris, filtrés puis triés.
                if (category == "Favoris") {
                    _isLoading.value = false
                    // Only the films among the favourites, visible and sorted.
                    repository.getFavorites().collect(MoviesLoadCollector(this@MoviesViewModel, currentHidden, sortKey))
                    return@launch
                }

                // Chargement paginé normal
                val offset = currentPage * PAGE_SIZE
                val rawItems = repository.getItemsPaginated(
                    StreamType.MOVIE,
                    category,
                    PAGE_SIZE,
                    offset,
                    sortKey
                )

                // Filtrage des catégories masquées hors du thread principal.
                val filtered = withContext(Dispatchers.Default) {
                    filterVisibleItems(rawItems, currentHidden)
                }
                _movies.value = filtered

                // Première page : mise en cache mémoire, et sur disque pour « All ».
                if (offset == 0 && category !in noCacheCategories && filtered.isNotEmpty()) {
                    val cacheKey = "${currentProfileId ?: ""}|$category|$sortKey"
                    if (!movieContentCache.containsKey(cacheKey)) {
                        movieContentCache[cacheKey] = filtered
                    }
                    // Only a full first page of "All" is written to disk, so a short or partial
                    // list never becomes the startup snapshot.
                    if (category == "All" && filtered.size >= PAGE_SIZE) {
                        saveDiskSnapshot(filtered)
                    }
                }

                // After the first page currentPage is 1, so the first loadMore asks for offset 60.
                currentPage++
                if (rawItems.size < PAGE_SIZE) {
                    isLastPage = true
                }

                _isLoading.value = false
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // Any exception in the first load ends up here. The current grid stays as it was:
                // empty, or seeded from disk.
                _error.value = "Erreur lors du chargement des films."
                _isLoading.value = false
            }
        }
    }

    internal fun catalogCacheFile(): java.io.File {
        // TV : un seul catalogue partagé. Mobile : un fichier par profil.
        val key = if (isTv) "tv_single_cache" else (currentProfileId ?: "default")
        return java.io.File(app.cacheDir, "catalog_movies_$key.json")
    }

    private suspend fun seedFromDiskCache() = kotlinx.coroutines.withContext(Dispatchers.IO) {
        try {
            // On mobile the cache file name depends on the profile, so the id has to be read
            // before catalogCacheFile. It also means observeActiveProfile does not see this as a
            // profile switch.
            if (!isTv && currentProfileId == null) {
                currentProfileId = sessionRepository.activeProfile.firstOrNull()?.id
            }
        } catch (_: Exception) { return@withContext }
        try {
            val file = catalogCacheFile()
            if (!file.exists()) return@withContext

            val snapshot: MovieCatalogSnapshot = try {
                Gson().fromJson(file.readText(), MovieCatalogSnapshotToken().type)
            } catch (_: Exception) { return@withContext } ?: return@withContext
            if (snapshot.items.isEmpty()) return@withContext

            // The snapshot only fills empty state, so it never overwrites data that loaded faster.
            if (_categories.value.isEmpty() && snapshot.categories.isNotEmpty()) {
                _categories.value = snapshot.categories
            }
            if (_movies.value.isEmpty()) {
                _movies.value = snapshot.items
                seededCategory = "All"
            }
        } catch (_: Exception) { }
    }

    private fun saveDiskSnapshot(items: List<PlaylistItem>) {
        // The categories are read when the save is requested, not later on the IO thread, so the
        // file pairs them with the matching items.
        val categoriesSnapshot = _categories.value
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            try {
                val file = catalogCacheFile()
                file.writeText(Gson().toJson(MovieCatalogSnapshot(categoriesSnapshot, items)))
            } catch (_: Exception) { }
        }
    }

    /**
     * For "Note", a missing rating counts as 0.0. The default order puts the latest added first,
     * and an item without an added time last.
     */
    internal fun sortItems(items: List<PlaylistItem>, order: String): List<PlaylistItem> = when (order) {
        "Nom" -> items.sortedWith(PlaylistItemByNameComparator())
        "Note" -> items.sortedWith(PlaylistItemByRatingDescendingComparator())
        else -> items.sortedWith(PlaylistItemByAddedDescendingComparator())
    }

    override fun onCleared() {
        super.onCleared()
        movieLogoCache.clear()
        movieContentCache.clear()
        _categories.value = emptyList()
        _movies.value = emptyList()
        _savedScrollPositions.value = emptyMap()
        warmUpJob?.cancel()
        prefetchJob?.cancel()
        hiddenJob?.cancel()
        loadJob?.cancel()
    }

    /** Charge le cache Trakt depuis le disque, puis rafraîchit la watchlist ou
     *  l'historique en arrière-plan. Les erreurs sont ignorées. */
    private fun primeTrakt(watchlist: Boolean) {
        viewModelScope.launch {
            // The disk cache is loaded before the network refresh, in the same coroutine, and a
            // failure in either step is ignored.
            runCatching { traktRepository.hydrateFromDisk() }
            runCatching {
                if (watchlist) traktRepository.refreshWatchlistTmdbs() else traktRepository.refreshWatched()
            }
        }
    }

    /** Catégories Trakt, proposées seulement si Trakt est configuré et connecté. */
    internal suspend fun traktCategories(): List<String> = when {
        // If Trakt is not configured, no Trakt categories are shown, whatever the connection
        // state.
        !traktRepository.isConfigured() -> emptyList()
        traktRepository.isConnected() -> listOf(CAT_TRAKT_LIST, CAT_TRAKT_HISTORY)
        else -> emptyList()
    }

    /** Associe les ids TMDB Trakt aux items du catalogue local, sans les
     *  catégories masquées, triés selon l'ordre demandé. */
    internal suspend fun traktItems(
        tmdbIds: Set<Int>,
        hidden: Set<String>,
        order: String
    ): List<PlaylistItem> {
        // An empty set returns at once and skips the repository query.
        if (tmdbIds.isEmpty()) return emptyList()
        val indexed = runCatching {
            repository.getItemsByTmdbIds(StreamType.MOVIE, tmdbIds.toList(), currentProfileId)
        }.getOrNull().orEmpty()
        val out = withContext(Dispatchers.Default) {
            TraktItemsCollector(this@MoviesViewModel, indexed, order, hidden).collect()
        }
        Log.i("TraktSection", "MOVIE ids=${tmdbIds.size} -> items=${out.size}")
        return out
    }
}
