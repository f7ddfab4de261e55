package com.jalranor.powtv_mobile.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.model.TmdbMovie
import com.jalranor.powtv_mobile.data.model.TmdbTv
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.repository.TmdbRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Builds the home TMDB rows from four TMDB lists matched against the active profile, keeping a
 * per-row MatchCache.
 */
class HomeViewModel(
    private val repository: PlaylistRepository,
    private val tmdbRepository: TmdbRepository,
    private val sessionRepository: SessionRepository
) : ViewModel() {

    private val _tmdbTrendingMovies = MutableStateFlow<List<MatchedTmdbMovie>>(emptyList())
    private val _tmdbFeaturedMovies = MutableStateFlow<List<MatchedTmdbMovie>>(emptyList())
    private val _tmdbTrendingSeries = MutableStateFlow<List<MatchedTmdbTv>>(emptyList())
    private val _tmdbFeaturedSeries = MutableStateFlow<List<MatchedTmdbTv>>(emptyList())
    private val _tmdbLoading = MutableStateFlow(false)

    /**
     * Starts true so the rows show as loading before the first load finishes.
     */
    private val _tmdbRowsLoading = MutableStateFlow(true)
    private val _tmdbError = MutableStateFlow<String?>(null)

    /**
     * Zero until the first fetch completes, so the first load is never skipped by the debounce.
     */
    private var lastTmdbLoadMs: Long = 0L

    private var rawTrending: List<TmdbMovie> = emptyList()
    private var rawFeatured: List<TmdbMovie> = emptyList()
    private var rawTrendingTv: List<TmdbTv> = emptyList()
    private var rawFeaturedTv: List<TmdbTv> = emptyList()
    private var cacheTrending: MatchCache<MatchedTmdbMovie>? = null
    private var cacheFeatured: MatchCache<MatchedTmdbMovie>? = null
    private var cacheSeries: MatchCache<MatchedTmdbTv>? = null
    private var cacheFeaturedTv: MatchCache<MatchedTmdbTv>? = null

    /**
     * Caps how many trending series are taken and matched on the fast path.
     */
    private val FAST_BATCH = 10

    private val translationBudget = AtomicInteger(0)

    /**
     * Recharge les rows TMDB : récupère les quatre listes brutes en parallèle,
     * applique les caches valides, re-matche les rows manquantes puis réessaie
     * tant que les rows restent vides.
     */
    private fun loadTmdb() {
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            // Debounce court : évite deux chargements quasi simultanés.
            if (now - lastTmdbLoadMs < 10_000 && _tmdbLoading.value) return@launch
            val initialProfile = sessionRepository.getActiveProfile().first()
            val pid = initialProfile?.id
            // Si les caches trending et séries sont valides pour ce profil, on n'affiche
            // PAS le bloc "chargement" : les caches sont appliqués ci-dessous.
            val allCachesValid = cacheTrending.isValid(pid) && cacheSeries.isValid(pid)
            _tmdbLoading.value = true
            // Only the trending and series caches decide this, using the profile read before the
            // fetch.
            if (!allCachesValid) _tmdbRowsLoading.value = true
            _tmdbError.value = null
            // The translation budget is reset to 24 on every load.
            translationBudget.set(24)
            // Bascule de langue de l'affichage des logos : purge les anciens logos
            // (autre langue) pour repartir propre.
            if (tmdbRepository.consumeLogoLanguageChange()) {
                runCatching { repository.clearAllTmdbLogos() }
            }

            // Appels TMDB lancés EN PARALLÈLE (4 requêtes indépendantes).
            val dTrending = async { tmdbRepository.getTrendingMovies() }
            val dFeatured = async { tmdbRepository.getFeaturedMovies() }
            val dTrendingTv = async { tmdbRepository.getTrendingSeries() }
            val dFeaturedTv = async { tmdbRepository.getFeaturedSeries() }

            // The first non-null failure message is kept, checked in the order trending, featured,
            // trending series, featured series. Only trending has a fallback text.
            dTrending.await().onFailure { _tmdbError.value = it.message ?: "Erreur TMDB" }
            // Awaiting twice returns the same result. A failed list becomes empty.
            rawTrending = dTrending.await().getOrNull() ?: emptyList()

            dFeatured.await().onFailure { if (_tmdbError.value == null) _tmdbError.value = it.message }
            rawFeatured = dFeatured.await().getOrNull() ?: emptyList()

            dTrendingTv.await().onFailure { if (_tmdbError.value == null) _tmdbError.value = it.message }
            rawTrendingTv = dTrendingTv.await().getOrNull() ?: emptyList()

            dFeaturedTv.await().onFailure { if (_tmdbError.value == null) _tmdbError.value = it.message }
            rawFeaturedTv = dFeaturedTv.await().getOrNull() ?: emptyList()
            // Stamped after all four fetches, so the debounce window counts from the end of the
            // fetch.
            lastTmdbLoadMs = System.currentTimeMillis()

            Log.i(
                "HomeMatch",
                "TMDB raw: trending=${rawTrending.size} featured=${rawFeatured.size} trendingTv=${rawTrendingTv.size} featuredTv=${rawFeaturedTv.size} err=${_tmdbError.value}"
            )

            // Profil re-lu APRÈS les awaits : il a pu changer pendant l'attente TMDB.
            val currentPid = sessionRepository.getActiveProfile().first()?.id
            // Caches are copied into locals so the validity check and the item read use the same
            // instance.
            val trendingHit = cacheTrending
            val featuredHit = cacheFeatured
            val tvHit = cacheSeries
            val featuredTvHit = cacheFeaturedTv
            val trendingValid = trendingHit.isValid(currentPid)
            val featuredValid = featuredHit.isValid(currentPid)
            val tvValid = tvHit.isValid(currentPid)
            val featuredTvValid = featuredTvHit.isValid(currentPid)

            if (trendingValid) { trendingHit?.items?.let { _tmdbTrendingMovies.value = it } }
            // A valid trending cache with fewer than 10 items is shown, then topped up in the
            // background.
            if (trendingValid && _tmdbTrendingMovies.value.size < 10) {
                launch { fillTrendingMovies(currentPid) }
            }
            if (featuredValid) { featuredHit?.items?.let { _tmdbFeaturedMovies.value = it } }
            if (tvValid) { tvHit?.items?.let { _tmdbTrendingSeries.value = it } }
            if (featuredTvValid) { featuredTvHit?.items?.let { _tmdbFeaturedSeries.value = it } }

            // === Cache chaud ===
            if (trendingValid && featuredValid && tvValid && featuredTvValid) {
                // Tous les caches valides : aucun re-matching nécessaire.
                // Affiche les données cachées.
                _tmdbLoading.value = false
                _tmdbRowsLoading.value = false
                launch { onAllTmdbLoaded() }
                // Pas d'return : on continue vers le rattrapage ci-dessous.
            } else {
                // Core TMDB (rows hero) d'abord, rapide.
                if (!trendingValid) {
                    val matched = matchMoviesSlice(rawTrending, currentPid, 10)
                    // Featured movies serve as a source to bring the trending row up to 10.
                    val topped = topUpMoviesTo10(matched, currentPid, rawFeatured)
                    _tmdbTrendingMovies.value = topped
                    saveHeroCache(trending = topped, profileId = currentPid)
                }
                if (!tvValid) {
                    val tv = rawTrendingTv.take(FAST_BATCH)
                    val tvResult = matchSeriesSlice(tv, currentPid, FAST_BATCH)
                    // When no trending series match, the row falls back to the first FAST_BATCH
                    // featured series.
                    val series = if (tvResult.isEmpty()) {
                        matchSeriesSlice(rawFeaturedTv.take(FAST_BATCH), currentPid, FAST_BATCH)
                    } else tvResult
                    _tmdbTrendingSeries.value = series
                    saveHeroCache(series = series, profileId = currentPid)
                }
                _tmdbLoading.value = false
                launch { onAllTmdbLoaded(currentPid, featuredValid, featuredTvValid, trendingValid, tvValid) }
            }

            // === Rattrapage : rows encore vides malgré les données chargées ===
            // On relance rematchTmdb tant que les rows sont vides, 24 passes max.
            // Pendant un import en cours, l'intervalle passe de 2,5 s à 8 s.
            val rowsEmpty = _tmdbTrendingMovies.value.isEmpty() && _tmdbTrendingSeries.value.isEmpty()
            val hasAnyRaw = rawTrending.isNotEmpty() || rawTrendingTv.isNotEmpty() ||
                rawFeatured.isNotEmpty() || rawFeaturedTv.isNotEmpty()
            if (rowsEmpty && hasAnyRaw) {
                _tmdbRowsLoading.value = true
                try {
                    // Each pass waits first: up to 24 × 2.5 s = 60 s normally, or 24 × 8 s = 192 s
                    // while importing.
                    for (attempt in 1..24) {
                        delay(if (repository.isImporting().value) 8000L else 2500L)
                        if (_tmdbTrendingMovies.value.isNotEmpty() || _tmdbTrendingSeries.value.isNotEmpty()) break
                        // Si l'import est actif, on laisse le prochain tick réessayer.
                        if (repository.isImporting().value) continue
                        // hasItemsForProfile protégé : en cas d'échec on considère
                        // qu'il n'y a PAS d'items.
                        val hasItems = runCatching { repository.hasItemsForProfile(currentPid) }.getOrDefault(false)
                        if (!hasItems) continue
                        // Rematch runs only when no import is running and the profile has items.
                        rematchTmdb(currentPid)
                        if (_tmdbTrendingMovies.value.isNotEmpty() || _tmdbTrendingSeries.value.isNotEmpty()) {
                            // Rows remplies : préchauffe les logos puis sort.
                            warmUpHeroLogos()
                            break
                        }
                    }
                } finally {
                    // Runs even on cancellation, so the rows never stay stuck in the loading
                    // state.
                    _tmdbRowsLoading.value = false
                }
            }

            // Préchauffe les logos hero.
            warmUpHeroLogos()

            // Runs on IO as a child of this coroutine, so it is cancelled with the ViewModel.
            launch(Dispatchers.IO) { warmLogosAndRefresh(currentPid) }
        }
    }
}
