package com.jalranor.powtv_mobile.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.TmdbMovie
import com.jalranor.powtv_mobile.data.model.TmdbTv
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.util.AppLanguages
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeViewModel(
    private val context: Context,
    private val sessionRepository: SessionRepository
) : ViewModel() {

    /**
     * Eagerly starts collecting at construction. The value is null until the repository emits.
     */
    val activeProfile: StateFlow<Profile?> =
        sessionRepository.getActiveProfile().stateIn(viewModelScope, SharingStarted.Eagerly, null)
    private val _tmdbTrendingMovies = MutableStateFlow<List<MatchedTmdbMovie>>(emptyList())
    private val _tmdbTrendingSeries = MutableStateFlow<List<MatchedTmdbTv>>(emptyList())
    private val _tmdbFeaturedMovies = MutableStateFlow<List<MatchedTmdbMovie>>(emptyList())
    private val _tmdbFeaturedSeries = MutableStateFlow<List<MatchedTmdbTv>>(emptyList())

    // Internal cache for raw TMDB data
    private var rawTrending: List<TmdbMovie> = emptyList()
    private var rawFeatured: List<TmdbMovie> = emptyList()
    private var rawTrendingTv: List<TmdbTv> = emptyList()
    private var rawFeaturedTv: List<TmdbTv> = emptyList()
    private var hiddenJob: Job? = null

    private val _tmdbLoading = MutableStateFlow(false)
    val tmdbLoading: StateFlow<Boolean> = _tmdbLoading

    // Loading state for row titles/posters (tmdb content)
    private val _tmdbRowsLoading = MutableStateFlow(true)
    val tmdbRowsLoading: StateFlow<Boolean> = _tmdbRowsLoading

    /**
     * 0 means no load has been recorded yet.
     */
    private var lastTmdbLoadMs: Long = 0

    private var cacheTrending: MatchCache<MatchedTmdbMovie>? = null
    private var cacheFeatured: MatchCache<MatchedTmdbMovie>? = null
    private var cacheSeries: MatchCache<MatchedTmdbTv>? = null
    private var cacheFeaturedTv: MatchCache<MatchedTmdbTv>? = null

    // --- TMDB Rows ---

    // Refresh delle righe TMDB: fetch live se mancano dati o sono scaduti (24h), altrimenti rematchTmdb locale.
    fun refresh() {
        viewModelScope.launch {
            _tmdbLoading.value = true
            _tmdbRowsLoading.value = true
            // Reads the repository directly instead of activeProfile, which holds null until its
            // first emission; first() waits for a real value.
            val profile = sessionRepository.getActiveProfile().first()
            val pid = profile?.id
            // Riavvia l'osservazione dei contenuti nascosti per il profilo corrente.
            hiddenJob?.cancel()
            hiddenJob = observeHidden(pid)
            val now = System.currentTimeMillis()
            val hasData = rawTrending.isNotEmpty() || rawFeatured.isNotEmpty() || rawTrendingTv.isNotEmpty() || rawFeaturedTv.isNotEmpty()
            // && binds tighter than ||, so rows count as missing only when both movie rows have
            // fewer than 5 items, or both TV rows do. Trending 3 with featured 8 does not trigger
            // a fetch.
            val missingRows = rawTrending.size < 5 && rawFeatured.size < 5 || rawTrendingTv.size < 5 && rawFeaturedTv.size < 5
            // Invalida le cache di match in memoria.
            cacheTrending = null
            cacheFeatured = null
            cacheSeries = null
            cacheFeaturedTv = null
            // Fetch live quando: nessun dato in memoria, righe incomplete, oppure scaduto.
            val needsFetch = !hasData || missingRows || (now - lastTmdbLoadMs) > 24 * 60 * 60 * 1000L
            if (needsFetch) {
                loadTmdb()
            } else {
                rematchTmdb(pid)
                _tmdbLoading.value = false
                _tmdbRowsLoading.value = false
                warmUpHeroLogos()
            }
        }
    }

    // Cache file for matched items (survives process death)
    // Returns: context.cacheDir/hero_<type>_<lang>_<profileId>.json
    private fun getHeroCacheFile(type: String, profileId: String?): File {
        val lang = AppLanguages.tmdbTag()
        // A null profile maps to "default". Type and language are part of the name, so each
        // language and profile reads its own file, e.g. hero_movies_<lang>_default.json.
        return File(context.cacheDir, "hero_${type}_${lang}_${profileId ?: "default"}.json")
    }

    // Immediate: load on-disk matched items e emit al UI before any network call
    // Does NOT do a full TMDB reload
    private fun loadHeroCache(profileId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Movies
                val mFile = getHeroCacheFile("movies", profileId)
                if (mFile.exists()) {
                    val json = mFile.readText()
                    val list = Gson().fromJson<List<MatchedTmdbMovie>>(json, object : TypeToken<List<MatchedTmdbMovie>>() {}.type)
                    // An empty list on disk leaves the current row untouched. Only a missing file
                    // clears it.
                    if (list.isNotEmpty()) {
                        _tmdbTrendingMovies.value = list
                        list.forEach { loadMovieLogo(it.tmdb.id) }
                    }
                } else {
                    _tmdbTrendingMovies.value = emptyList()
                }
                // Series
                val sFile = getHeroCacheFile("series", profileId)
                if (sFile.exists()) {
                    val json = sFile.readText()
                    val list = Gson().fromJson<List<MatchedTmdbTv>>(json, object : TypeToken<List<MatchedTmdbTv>>() {}.type)
                    if (list.isNotEmpty()) {
                        _tmdbTrendingSeries.value = list
                        list.forEach { loadSeriesLogo(it.tmdb.id) }
                    }
                } else {
                    _tmdbTrendingSeries.value = emptyList()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Persist matched items on-disk
    private fun saveHeroCache(
        movies: List<MatchedTmdbMovie>? = null,
        series: List<MatchedTmdbTv>? = null,
        featuredMovies: List<MatchedTmdbMovie>? = null,
        featuredSeries: List<MatchedTmdbTv>? = null,
        profileId: String?
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // A null argument leaves that file as it is. If one write throws, the later writes
                // in this call are skipped.
                movies?.let { getHeroCacheFile("movies", profileId).writeText(Gson().toJson(it)) }
                series?.let { getHeroCacheFile("series", profileId).writeText(Gson().toJson(it)) }
                featuredMovies?.let { getHeroCacheFile("featured_movies", profileId).writeText(Gson().toJson(it)) }
                featuredSeries?.let { getHeroCacheFile("featured_series", profileId).writeText(Gson().toJson(it)) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Read on-disk cache per tipo. Ritorna list o null se mancante/invalida
    private fun readMoviesCache(type: String, profileId: String?): List<MatchedTmdbMovie>? = try {
        val f = getHeroCacheFile(type, profileId)
        // Null covers both a missing file and a parse failure. Callers treat null and an empty
        // list alike.
        if (f.exists()) Gson().fromJson(f.readText(), object : TypeToken<List<MatchedTmdbMovie>>() {}.type) else null
    } catch (e: Exception) { null }

    private fun readSeriesCache(type: String, profileId: String?): List<MatchedTmdbTv>? = try {
        val f = getHeroCacheFile(type, profileId)
        if (f.exists()) Gson().fromJson(f.readText(), object : TypeToken<List<MatchedTmdbTv>>() {}.type) else null
    } catch (e: Exception) { null }

    // Returns true se i film trending sono stati seedati
    // Seed dalla cache on-disk: popola trending rows + featured rows senza network
    private suspend fun seedFromHomeCache(profileId: String?): Boolean = withContext(Dispatchers.IO) {
        try {
            val curLang = getCurrentLang()
            val movies = readMoviesCache("movies", profileId)
            val series = readSeriesCache("series", profileId)
            val fMovies = readMoviesCache("featured_movies", profileId)
            val fSeries = readSeriesCache("featured_series", profileId)
            var anyLoaded = false
            if (movies != null && movies.isNotEmpty()) {
                _tmdbTrendingMovies.value = movies
                // Lists under 10 items are still shown, but they are not kept as an in-memory
                // match cache.
                if (movies.size >= 10) {
                    cacheTrending = MatchCache(movies, profileId, getHeroCacheFile("movies", profileId).lastModified(), curLang)
                }
                // Only trending movies set anyLoaded. The Boolean result and the loading flag
                // ignore series and featured rows, even when those were seeded.
                anyLoaded = true
                movies.forEach { loadMovieLogo(it.tmdb.id) }
            }
            if (series != null && series.isNotEmpty()) {
                _tmdbTrendingSeries.value = series
                if (series.size >= 10) {
                    cacheSeries = MatchCache(series, profileId, getHeroCacheFile("series", profileId).lastModified(), curLang)
                }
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
                // Data age is measured from the movies cache file's write time. anyLoaded is true
                // only when that file was read, so the timestamp comes from an existing file.
                lastTmdbLoadMs = getHeroCacheFile("movies", profileId).lastModified()
                // Se abbiamo seedato dalla cache home, smetti subito i caricamenti
                _tmdbRowsLoading.value = false
            }
            anyLoaded
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
