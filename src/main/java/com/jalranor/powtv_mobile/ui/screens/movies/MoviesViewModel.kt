/*
 * Holds the movie screen's state as read-only StateFlows over internal mutable flows, so that
 * helper classes in the same module that are handed this view model can write them. Startup first
 * awaits a legacy data migration and then starts watchers for the active profile, Trakt sections,
 * favorites, playback recents and playlist update events. Each profile emission resets the
 * category state, loads the trending cache from disk, preloads the catalog and restarts the
 * hidden-categories job. A generation counter lets updateCategoryRows drop rows from a job that
 * has been replaced. Movie logos go through a synchronized cache into a Compose state map.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.mutableStateMapOf
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.model.TmdbMovie
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.repository.TmdbRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import com.jalranor.powtv_mobile.data.trakt.TraktRepository
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbMovie
import com.jalranor.powtv_mobile.util.AppLanguages
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

import java.io.File
import java.util.Arrays
import java.util.Collections
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Takes the application context rather than an activity one, so holding it for the view model's
 * lifetime ties it to no screen; three repositories are internal so that same-module helpers can
 * reach them.
 */
@HiltViewModel
class MoviesViewModel @Inject constructor(
    @SuppressLint("StaticFieldLeak") @ApplicationContext private val context: Context,
    internal val repository: PlaylistRepository,
    internal val tmdbRepository: TmdbRepository,
    private val settingsRepository: SettingsRepository,
    private val playbackRepository: PlaybackRepository,
    private val sessionRepository: SessionRepository,
    internal val traktRepository: TraktRepository,
) : ViewModel()
{

    /**
     * Each internal mutable flow below has a public read-only view; the UI only sees the StateFlow
     * side.
     */
    internal val _playbackProgress = MutableStateFlow<Map<Int, Float>>(emptyMap())
    val playbackProgress: StateFlow<Map<Int, Float>> = _playbackProgress.asStateFlow()
    internal val _recentlyWatched = MutableStateFlow<List<PlaylistItem>>(emptyList())
    val recentlyWatched: StateFlow<List<PlaylistItem>> = _recentlyWatched.asStateFlow()
    internal val _categories = MutableStateFlow<List<String>>(emptyList())
    val categories: StateFlow<List<String>> = _categories.asStateFlow()
    /**
     * "All" is the starting selection, and it is put back on every profile change.
     */
    internal val _selectedCategory = MutableStateFlow("All")
    val selectedCategory: StateFlow<String> = _selectedCategory.asStateFlow()
    /**
     * categoryRow builds a row only when the category has at least one visible item, so a row
     * never holds an empty list.
     */
    data class CategoryRowUi(
        val name: String,
        val items: List<PlaylistItem>,
    )

    internal val _categoryRows = MutableStateFlow<List<CategoryRowUi>>(emptyList())
    val categoryRows: StateFlow<List<CategoryRowUi>> = _categoryRows.asStateFlow()
    internal val _tmdbTrending = MutableStateFlow<List<MatchedTmdbMovie>>(emptyList())
    val tmdbTrending: StateFlow<List<MatchedTmdbMovie>> = _tmdbTrending.asStateFlow()
    internal val _recentIptv = MutableStateFlow<List<PlaylistItem>>(emptyList())
    val recentIptv: StateFlow<List<PlaylistItem>> = _recentIptv.asStateFlow()
    internal val _favoriteIds = MutableStateFlow<Set<Int>>(emptySet())
    val favoriteIds: StateFlow<Set<Int>> = _favoriteIds.asStateFlow()
    internal val _favorites = MutableStateFlow<List<PlaylistItem>>(emptyList())
    val favorites: StateFlow<List<PlaylistItem>> = _favorites.asStateFlow()
    // Clé = tmdbId du film
    val movieLogos = mutableStateMapOf<Int, String?>()

    /**
     * Starts true and is set back to true on every profile change and on refresh.
     */
    internal val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    internal val _isEmpty = MutableStateFlow(false)
    val isEmpty: StateFlow<Boolean> = _isEmpty.asStateFlow()

    /**
     * A null value records that a lookup finished without a logo, so a hit is decided by
     * containsKey and not by a null check.
     */
    private val movieLogoCache = Collections.synchronizedMap(HashMap<Int, String?>())

    /** Sections Trakt (watchlist + historique) filtrées sur la playlist. */
    internal val _traktWatchlistItems = MutableStateFlow<List<PlaylistItem>>(emptyList())
    val traktWatchlistItems: StateFlow<List<PlaylistItem>> = _traktWatchlistItems.asStateFlow()

    internal val _traktHistoryItems = MutableStateFlow<List<PlaylistItem>>(emptyList())
    val traktHistoryItems: StateFlow<List<PlaylistItem>> = _traktHistoryItems.asStateFlow()

    /** Verrou protégeant le redémarrage du job des catégories cachées. */
    private val hiddenJobLock = Any()


    internal val _hiddenCategories = MutableStateFlow<Set<String>>(emptySet())

    internal val gson = Gson()

    /**
     * Only the job started by the latest restartHiddenJob call is kept here; the previous one is
     * cancelled first.
     */
    private var hiddenJob: Job? = null
    internal var rawTrending = listOf<TmdbMovie>()
    /**
     * Goes up by one on each restart, and a job whose captured value no longer matches it counts
     * as stale.
     */
    internal var hiddenGeneration = 0

    /**
     * The migration is awaited before anything else. Each observe call launches its own coroutine
     * and returns at once, so all five watchers run side by side.
     */
    init {
        viewModelScope.launch {
            // Migration des données héritées si nécessaire.
            repository.migrateLegacyDataIfNeeded()

            // 1. On observe le profil en permanence
            observeActiveProfile()

            // 2. On observe les changements de Trakt
            observeTraktSections()

            // 3. On observe les changements de favoris
            observeFavorites()

            // 4. On observe les changements de l'historique de lecture
            observePlayback()

            // 5. On observe les mises à jour de playlist
            observePlaylistUpdates()
        }
    }

    /** Langue de l'application : "FR" si le français est actif, sinon "EN". */
    private fun getAppLang(): String {
        // Locales set explicitly for the app take priority over the system default, e.g. "fr-CA"
        // gives language "fr" and so "FR", while "de" gives "EN".
        val locales = AppCompatDelegate.getApplicationLocales()
        val lang = if (!locales.isEmpty()) {
            locales[0]?.language
        }
        else {
            LocaleListCompat.getDefault()[0]?.language
        }
        return if (lang != null && lang.equals("fr", ignoreCase = true)) "FR" else "EN"
    }

    internal fun getCacheFile(profileId: String?): File {
        // A null profile uses the key "default". The language tag is part of the name, so
        // switching language reads and writes a different file, e.g. movies_trending_<tag>_p1.json
        // for profile "p1".
        val key = profileId ?: "default"

        return File(
            context.cacheDir, "movies_trending_${getLangSuffix()}_$key.json"
        )
    }

    internal fun getLangSuffix(): String =
        AppLanguages.tmdbTag()

    /** Lit le cache disque des tendances TMDB et le pousse en mémoire. */
    private fun loadCache(profileId: String?) {
        try {
            val file = getCacheFile(profileId)

            // A missing file, a null parse result and a payload with an empty trending list all
            // end in an empty list.
            _tmdbTrending.value =
                if (file.exists()) {
                    gson.fromJson<MoviesCachePayload>(
                        file.readText(),
                        object : TypeToken<MoviesCachePayload>() {}
                            .type,
                    )?.takeIf {
                        it.trending.isNotEmpty()
                    }
                        ?.trending ?: emptyList()
                }
                else {
                    emptyList()
                }
            // Only the first five trending movies get their logos prefetched.
            _tmdbTrending.value.take(5).forEach { loadMovieLogo(it.tmdb.id) }
        }
        catch (e: Exception) {
            Log.w("MoviesVM", "Chargement TMDB tendances échoué", e)
            // Any read or parse failure clears the list; otherwise the previous profile's trending
            // would stay on screen, because the assignment above never ran.
            _tmdbTrending.value = emptyList()
        }
    }

    /** Écrit les tendances TMDB matchées dans le cache disque. */
    internal fun saveCache(profileId: String?, trending: List<MatchedTmdbMovie>) {
        // The write runs on the IO dispatcher in its own coroutine, and the caller does not wait
        // for it to finish.
        viewModelScope.launch(Dispatchers.IO) {
            MoviesCacheWriter(this@MoviesViewModel, trending, profileId).write()
        }
    }

    /** Associe les films TMDB au catalogue (5 en parallèle), en gardant l'ordre et au plus [limit] résultats. */
    internal suspend fun matchMovies(
        movies: List<TmdbMovie>,
        limit: Int,
        excludedCategories: Set<String>,
        profileId: String?,
    ): List<MatchedTmdbMovie> = coroutineScope {
        // Lookups run five at a time: awaitAll finishes a chunk before flatMap starts the next
        // one. Every movie is looked up even when limit is smaller, because take(limit) runs only
        // at the end.
        val concurrency = 5
        movies.withIndex().chunked(concurrency).flatMap { chunk ->
            chunk.map { indexed ->
                async(Dispatchers.IO) {
                    try {
                        // The first catalog item whose group is not excluded wins; if there is
                        // none, the movie maps to null.
                        val mappedMovie = repository
                            .getItemsByTmdbIds(StreamType.MOVIE, listOf(indexed.value.id), profileId)
                            .firstOrNull { it.groupTitle !in excludedCategories }
                            ?.let { MatchedTmdbMovie(indexed.value, it.localId) }

                        // The original index travels with the result. For example, with 7 movies
                        // where indices 2 and 5 fail to match and limit 3, sorting and take give
                        // the matches for 0, 1 and 3 in TMDB order.
                        indexed.index to mappedMovie
                    }
                    catch (e: Exception) {
                        Log.w(
                            "MoviesVM",
                            "matchMovies: échec résolution '${indexed.value.title}' → ${e.message}",
                            e,
                        )

                        indexed.index to null
                    }
                }
            }
                .awaitAll()
        }
            .sortedBy { it.first }
            .mapNotNull { it.second }
            .take(limit)
    }

    private fun observeActiveProfile() {
        viewModelScope.launch {
            sessionRepository.activeProfile.collect { profile ->
                _isLoading.value = true
                _isEmpty.value = false
                _categories.value = emptyList()
                _categoryRows.value = emptyList()
                _selectedCategory.value = "All"

                val profileId = profile?.id
                loadCache(profileId)
                repository.preloadCategoriesAndFirstPage(profileId, true, false)

                // Runs after the resets and the preload above, so each profile gets a fresh
                // generation.
                restartHiddenJob(profileId)
            }
        }
    }

    /** Réagit aux changements de favoris. */
    private fun observeFavorites() {
        viewModelScope.launch {
            repository.getFavorites().collect { items ->
                _favoriteIds.value = items.map { it.localId }.toSet()
                _favorites.value = items.filter { it.streamType == StreamType.MOVIE }
            }
        }
    }

    /** Réagit aux changements de catégories cachées / ordre custom. */
    private fun observeHiddenCategories(profileId: String?, generation: Int = 0): Job =
        viewModelScope.launch(Dispatchers.Default) {
            // An emission from either flow yields a new (hidden, order) pair, which goes to the
            // collector together with this job's generation.
            combine(
                settingsRepository.hiddenCategories(StreamType.MOVIE, profileId),
                settingsRepository.categoryOrder(StreamType.MOVIE, profileId)
            ) { hidden, order -> hidden to order }
                .collect(ObserveHiddenCategoriesCollector(generation, this@MoviesViewModel, profileId))
        }

    private fun observePlayback() {
        viewModelScope.launch {
            playbackRepository.recents.collect(PlaybackProgressCollector(this@MoviesViewModel))
        }
    }

    private fun observePlaylistUpdates() {
        viewModelScope.launch {
            repository.playlistUpdateEvent.collect(PlaylistUpdatesCollector(this@MoviesViewModel))
        }
    }

    /** Hydrate Trakt depuis le disque puis observe les sections watchlist et historique. */
    private fun observeTraktSections() {
        viewModelScope.launch {
            try {
                // A failed disk hydration is ignored so that the three section coroutines below
                // still start.
                traktRepository.hydrateFromDisk()
            } catch (_: Throwable) { /* caches absents permis */ }
            // These three children run concurrently inside this launch; the two collectors receive
            // this launch's scope.
            launch { TraktWatchlistRefresher(this@MoviesViewModel).run() }
            launch { TraktWatchlistCollector(this@MoviesViewModel).run(this) }
            launch { TraktWatchedCollector(this@MoviesViewModel).run(this) }
        }
    }

    private fun restartHiddenJob(profileId: String?) {
        // The lock makes the cancel, the increment and the assignment one step, so two restarts
        // cannot leave two jobs running. For example, job 3 is cancelled and job 4 starts with
        // generation 4; late rows from job 3 then fail the check in updateCategoryRows.
        synchronized(hiddenJobLock) {
            hiddenJob?.cancel()
            hiddenJob = observeHiddenCategories(profileId, ++hiddenGeneration)
        }
    }

    /** Items MOVIE de la playlist correspondant aux ids TMDB donnés. */
    internal suspend fun traktSectionItems(ids: Set<Int>): List<PlaylistItem> {
        // An empty set returns at once without touching the repository.
        if (ids.isEmpty()) return emptyList()
        // If the profile cannot be read, the lookup uses a null profile; a failing lookup gives an
        // empty list.
        val profileId = try { sessionRepository.activeProfile.first()?.id } catch (_: Throwable) { null }
        val items = try {
            repository.getItemsByTmdbIds(StreamType.MOVIE, ids.toList(), profileId)
        } catch (_: Throwable) { null } ?: emptyList()
        // Dédup par localId.
        val seen = HashSet<Int>()
        // HashSet.add returns false for a repeated localId, so the first occurrence is kept and
        // the order is preserved.
        val result = items.filter { seen.add(it.localId) }
        Log.i("TraktSection", "MOVIE ids=${ids.size} -> items=${result.size}")
        return result
    }

    /** Recharge catégories et première page pour le profil actif. */
    fun refresh() {
        viewModelScope.launch {
            _isLoading.value = true

            // The profile is read once here with first(); it is not observed.
            val activeProfile = sessionRepository.activeProfile.first()
            val profileId = activeProfile?.id

            repository.preloadCategoriesAndFirstPage(profileId, true)

            rawTrending = emptyList()

            restartHiddenJob(profileId)

            // A fixed half-second pause before clearing the flag; it does not wait for the
            // restarted job to produce rows.
            delay(500)

            _isLoading.value = false
        }
    }

    /**
     * Kategori satırlarını geçerli hiddenCategories ile eşzamanlı sorgular.
     * Nesil 0 değilse ve bu arada hiddenGeneration değiştiyse yayın yapılmaz.
     */
    internal suspend fun updateCategoryRows(
        orderedCats: List<String>,
        capturedGeneration: Int,
        profileId: String?,
        hidden: Set<String>
    ) {
        // All categories are queried at the same time. awaitAll keeps the input order, so rows
        // follow orderedCats, and the null rows, which have nothing visible, are dropped.
        val rows = coroutineScope {
            orderedCats.map { cat ->
                async {
                    categoryRow(cat, profileId, hidden)
                }
            }.awaitAll().filterNotNull()
        }

        // Generation 0, the default in observeHiddenCategories, always publishes. Otherwise rows
        // are published only for the latest job, e.g. captured 4 while hiddenGeneration is 5 is
        // discarded.
        if (capturedGeneration == 0 || capturedGeneration == hiddenGeneration) {
            // If orderedCats repeats a name, only the first row with that name is kept.
            _categoryRows.value = rows.distinctBy { row -> row.name }
        }
    }

    private suspend fun categoryRow(
        cat: String,
        profileId: String?,
        hidden: Set<String>
    ): CategoryRowUi? {
        // At most 10 items are fetched and hidden filtering happens after that limit, so a row can
        // show fewer than 10 items; for example, 3 hidden among the 10 leaves 7.
        val all: List<PlaylistItem> = repository.getItemsLimited(StreamType.MOVIE, cat, 10, profileId)
        val visible = all.filter { item ->
            val gt = item.groupTitle
            // Items with a blank group are always kept. The group title is trimmed before the
            // lookup, but the hidden set is used as it is.
            gt.isNullOrBlank() || !hidden.contains(gt.trim())
        }
        return if (visible.isNotEmpty()) CategoryRowUi(cat, visible) else null
    }

    fun loadHeroLogo(tmdbId: Int?) = loadMovieLogo(tmdbId)

    fun loadMovieLogo(tmdbId: Int?) {
        tmdbId ?: return
        // An id that is already in the UI map needs no work at all.
        if (movieLogos.containsKey(tmdbId)) return

        val cached = movieLogoCache[tmdbId]
        // containsKey is used because a cached null is a valid result, meaning that the movie has
        // no logo.
        if (movieLogoCache.containsKey(tmdbId)) {
            movieLogos[tmdbId] = cached
            return
        }

        viewModelScope.launch {
            // Checked again inside the coroutine, because an earlier launch for the same id may
            // have filled the cache in the meantime.
            if (movieLogoCache.containsKey(tmdbId)) return@launch

            // getOrNull turns a failed fetch into null. That null is cached like a real miss, so
            // the id is not fetched again while this view model lives.
            val url = tmdbRepository.getMovieLogoUrl(tmdbId).getOrNull()
            movieLogoCache[tmdbId] = url
            movieLogos[tmdbId] = url
        }
    }

    fun selectCategory(category: String)
    {
        _selectedCategory.value = category
    }

    fun toggleFavorite(localId: Int, target: Boolean) {
        viewModelScope.launch {
            // Only the repository is written here; the favorite flows change only when
            // getFavorites emits again.
            repository.setFavorite(localId, target)
        }
    }

    /**
     * loadCache reads only trending from this payload; profileId and lang are not checked when it
     * is read, since the file name already carries both.
     */
    data class MoviesCachePayload(
        val profileId: String?,
        val lang: String,
        val trending: List<MatchedTmdbMovie>,
    )
}
