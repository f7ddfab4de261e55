/*
 * Builds a poster list for one of the home screen's TMDB lists by matching each TMDB entry to a
 * concrete playlist item. At construction, load picks the TMDB source, title and stream type from
 * the kind navigation argument, then reads the active profile's hidden categories once.
 * matchMovies and matchSeries resolve each entry through the playlist repository, skip hidden
 * groups and duplicates, and stop at the limit. The screen observes title, loading, error and
 * items.
 */
package com.jalranor.powtv_mobile.ui.screens.tmdb

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.model.TmdbMovie
import com.jalranor.powtv_mobile.data.model.TmdbTv
import com.jalranor.powtv_mobile.data.network.ServiceUrls
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.repository.TmdbRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * ViewModel pour une liste d'affiches issue des listes TMDB de l'accueil.
 *
 * Chaque entrée TMDB est appariée à un item IPTV concret de la playlist.
 *
 * Respecte le contrôle parental : les catégories (group_title) cachées pour le profil
 * actif sont exclues.
 */
@HiltViewModel
class TmdbListViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val playlistRepository: PlaylistRepository,
    private val tmdbRepository: TmdbRepository,
    private val settingsRepository: SettingsRepository,
    private val sessionRepository: SessionRepository,
) : ViewModel() {

    /**
     * A missing argument leaves this empty, which falls into the default branch of load, trending
     * movies.
     */
    private val kind: String = savedStateHandle["kind"] ?: ""

    private val _title = MutableStateFlow("Liste")
    val title: StateFlow<String> = _title.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _items = MutableStateFlow<List<TmdbListItem>>(emptyList())
    val items: StateFlow<List<TmdbListItem>> = _items.asStateFlow()

    private val appLang: String
        get() {
            // Recomputed on every read, so each lookup uses the current app locale; with no
            // per-app locale it falls back to the first system locale.
            val locales = AppCompatDelegate.getApplicationLocales()
            val tag = if (locales.isEmpty) LocaleListCompat.getDefault()[0] else locales[0]
            // Only a French language yields "FR"; for example "fr-CA" gives FR, while "de" or a
            // null tag give EN.
            return if (tag?.language?.equals("fr", ignoreCase = true) == true) "FR" else "EN"
        }

    /**
     * Loading runs once per ViewModel instance; nothing here reloads later.
     */
    init {
        load()
    }

    /**
     * Publie le message d'erreur éventuel et dégrade en liste vide en cas d'échec.
     */
    private fun <T> Result<List<T>>.reportErrorOrEmpty(): List<T> {
        // The failure message is published, but the caller still receives an empty list, so the
        // screen shows no items together with the error.
        exceptionOrNull()?.let { _error.value = it.message }
        return getOrElse { emptyList() }
    }

    private fun load() {
        viewModelScope.launch {
            _loading.value = true
            _error.value = null
            // The profile is read once; a null profile passes a null id to the hidden-category
            // lookup.
            val profile = sessionRepository.activeProfile.first()
            when (kind) {
                "home_featured_movies" -> {
                    _title.value = "Films à la une"
                    val list = tmdbRepository.getPopularMovies().reportErrorOrEmpty()
                    // Hidden categories are read once, so changes made while the screen is open do
                    // not refilter the list.
                    val hidden = settingsRepository.hiddenCategories(StreamType.MOVIE, profile?.id).first()
                    _items.value = matchMovies(list, limit = 60, hiddenGroups = hidden)
                }
                "home_featured_series" -> {
                    _title.value = "Séries à la une"
                    val list = tmdbRepository.getPopularTv().reportErrorOrEmpty()
                    val hidden = settingsRepository.hiddenCategories(StreamType.SERIES, profile?.id).first()
                    _items.value = matchSeries(list, limit = 60, hiddenGroups = hidden)
                }
                "home_trending_series" -> {
                    _title.value = "Séries tendances de la semaine"
                    val list = tmdbRepository.getTrendingTv().reportErrorOrEmpty()
                    val hidden = settingsRepository.hiddenCategories(StreamType.SERIES, profile?.id).first()
                    _items.value = matchSeries(list, limit = 60, hiddenGroups = hidden)
                }
                else -> { // par défaut : films tendances
                    _title.value = "Films tendances de la semaine"
                    val list = tmdbRepository.getTrendingMovies().reportErrorOrEmpty()
                    val hidden = settingsRepository.hiddenCategories(StreamType.MOVIE, profile?.id).first()
                    _items.value = matchMovies(list, limit = 60, hiddenGroups = hidden)
                }
            }
            _loading.value = false
        }
    }

    private suspend fun matchMovies(
        list: List<TmdbMovie>,
        limit: Int,
        hiddenGroups: Set<String>,
    ): List<TmdbListItem> {
        // The 60-item limit also sizes the buffer, so it never grows.
        val out = ArrayList<TmdbListItem>(limit)
        // Distinct TMDB entries can resolve to the same playlist item; this set keeps only the
        // first one.
        val seen = HashSet<Int>()
        for (m in list) {
            val t = m.title?.takeIf { it.isNotBlank() } ?: continue
            // Only the year prefix is parsed; "2023-05-12" gives 2023, while a missing or
            // malformed date gives null and the match runs without a year.
            val year = m.releaseDate?.take(4)?.toIntOrNull()
            // Entries with no playlist match are dropped, so the result can be shorter than the
            // TMDB list.
            val item = playlistRepository.findBestMatchByTitle(StreamType.MOVIE, t, appLang, year, tmdbId = m.id) ?: continue
            // Items without a group title are never filtered.
            if (!item.groupTitle.isNullOrBlank() && item.groupTitle in hiddenGroups) continue
            // add returns false for an id already kept, which skips the duplicate.
            if (seen.add(item.localId)) {
                // A missing or blank poster path leaves the poster null; the TMDB title is still
                // kept.
                val poster = m.posterPath?.takeIf { it.isNotBlank() }?.let { ServiceUrls.tmdbImage("w500", it) }
                out.add(TmdbListItem(item.localId, StreamType.MOVIE, poster, t))
                // Stopping here avoids matching the remaining entries once 60 items are collected.
                if (out.size >= limit) break
            }
        }
        return out
    }

    /**
     * Same steps as matchMovies, using the series name, the first air date year and the series
     * stream type.
     */
    private suspend fun matchSeries(
        list: List<TmdbTv>,
        limit: Int,
        hiddenGroups: Set<String>,
    ): List<TmdbListItem> {
        val out = ArrayList<TmdbListItem>(limit)
        val seen = HashSet<Int>()
        for (tv in list) {
            val name = tv.name?.takeIf { it.isNotBlank() } ?: continue
            val year = tv.firstAirDate?.take(4)?.toIntOrNull()
            val item = playlistRepository.findBestMatchByTitle(StreamType.SERIES, name, appLang, year, tmdbId = tv.id) ?: continue
            if (!item.groupTitle.isNullOrBlank() && item.groupTitle in hiddenGroups) continue
            if (seen.add(item.localId)) {
                val poster = tv.posterPath?.takeIf { it.isNotBlank() }?.let { ServiceUrls.tmdbImage("w500", it) }
                out.add(TmdbListItem(item.localId, StreamType.SERIES, poster, name))
                if (out.size >= limit) break
            }
        }
        return out
    }
}
