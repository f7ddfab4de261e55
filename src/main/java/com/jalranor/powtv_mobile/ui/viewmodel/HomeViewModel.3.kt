package com.jalranor.powtv_mobile.ui.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.languePreferee
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import com.jalranor.powtv_mobile.util.AppLanguages
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class HomeViewModel(application: Application) : ViewModel() {

    internal val repository: PlaylistRepository = PlaylistRepository.getInstance(application)
    internal val settingsRepository: SettingsRepository = SettingsRepository(application)
    internal val sessionRepository: SessionRepository = SessionRepository()

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private val MATCH_CACHE_TTL_MS = 24 * 60 * 60 * 1000L // 24 heures

    private val _tmdbTrendingMovies = MutableStateFlow<List<MatchedTmdbMovie>>(emptyList())
    val tmdbTrendingMovies: StateFlow<List<MatchedTmdbMovie>> = _tmdbTrendingMovies

    private val _tmdbTrendingSeries = MutableStateFlow<List<MatchedTmdbTv>>(emptyList())
    val tmdbTrendingSeries: StateFlow<List<MatchedTmdbTv>> = _tmdbTrendingSeries

    private val _tmdbFeaturedMovies = MutableStateFlow<List<MatchedTmdbMovie>>(emptyList())
    val tmdbFeaturedMovies: StateFlow<List<MatchedTmdbMovie>> = _tmdbFeaturedMovies

    private val _tmdbFeaturedSeries = MutableStateFlow<List<MatchedTmdbTv>>(emptyList())
    val tmdbFeaturedSeries: StateFlow<List<MatchedTmdbTv>> = _tmdbFeaturedSeries

    // Logos TMDB : tmdbId → URL du logo.
    private val _movieLogos = MutableStateFlow<Map<Int, String>>(emptyMap())
    val movieLogos: StateFlow<Map<Int, String>> = _movieLogos
    private val _seriesLogos = MutableStateFlow<Map<Int, String>>(emptyMap())
    val seriesLogos: StateFlow<Map<Int, String>> = _seriesLogos

    // Métadonnées TMDB complémentaires de l'item focalisé.
    private val _focusedExtras = MutableStateFlow<FocusedExtras?>(null)
    val focusedExtras: StateFlow<FocusedExtras?> = _focusedExtras

    private val _tmdbLoading = MutableStateFlow(true)
    val tmdbLoading: StateFlow<Boolean> = _tmdbLoading
    private val _tmdbRowsLoading = MutableStateFlow(true) // rangées
    val tmdbRowsLoading: StateFlow<Boolean> = _tmdbRowsLoading

    val isImporting: StateFlow<Boolean> = repository.isImporting
    val playlistExpired: StateFlow<Boolean> = repository.playlistExpired

    private val _tmdbError = MutableStateFlow("")
    val tmdbError: StateFlow<String> = _tmdbError

    val recentChannels: StateFlow<List<PlaylistItem>> = repository.getRecentChannels()
    val recentMovies: StateFlow<List<PlaylistItem>> = repository.getRecentMovies()
    val recentSeries: StateFlow<List<PlaylistItem>> = repository.getRecentSeries()
    // "Continue de regarder" : conversion de la liste de progression en fiches de rendu.
    val continueWatching: StateFlow<List<ContinueWatchingUi>> =
        repository.getContinueWatching().map { list ->
            list.map { wp ->
                ContinueWatchingUi(
                    remoteId = wp.streamUrl,
                    title = wp.title,
                    posterUrl = wp.posterUrl,
                    contentType = wp.contentType,
                    progress = wp.progress,
                    streamUrl = wp.streamUrl,
                    episodeLabel = wp.episodeLabel,
                    seriesId = wp.seriesId,
                    episodeId = wp.episodeId
                )
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val favorites: StateFlow<List<PlaylistItem>> = repository.getFavorites()

    /**
     * Movies resume from the stored stream URL. Series return null whenever the item id, season,
     * episode, active profile or base URL is missing, or the series info cannot be fetched.
     */
    suspend fun resolveResumePlayback(resume: TraktResumeUi): ResumePlayback? {
        val item = resume.item
        if (resume.isMovie) {
            return ResumePlayback(item.streamUrl, item.localId, seriesId = null, episodeId = null)
        }
        val seriesId = item.id ?: return null
        val season = resume.season ?: return null
        val episodeNum = resume.episode ?: return null
        val profile = sessionRepository.activeProfile.first() ?: return null
        val baseUrl = profile.xtreamBaseUrl
        if (baseUrl.isNullOrBlank()) return null
        val playerApi = baseUrl.formatHomeUrl() + "player_api.php"
        // runCatching turns any fetch failure into null, so a network error yields "no resume"
        // rather than an exception.
        val info = runCatching {
            repository.fetchSeriesInfo(
                playerApi,
                profile.xtreamUsername.orEmpty(),
                profile.xtreamPassword.orEmpty(),
                seriesId
            )
        }.getOrNull() ?: return null
        // Episodes from every season are searched, so a match needs both the season and the
        // episode number.
        val episode = info.episodes
            ?.values?.flatten()
            ?.firstOrNull { it.season == season && it.episodeNum == episodeNum }
            ?: return null
        // A null or blank container extension falls back to "mp4".
        val ext = episode.containerExtension?.takeIf { it.isNotBlank() } ?: "mp4"
        // The path has the form "series/{user}/{password}/{episodeId}.{ext}", added after the
        // normalized base URL.
        val streamUrl = baseUrl.formatHomeUrl() +
                "series/${profile.xtreamUsername}/${profile.xtreamPassword}/${episode.id}.$ext"
        return ResumePlayback(streamUrl, item.localId, seriesId, episode.id)
    }

    private fun String.formatHomeUrl(): String {
        val t = trim()
        val u = if (t.startsWith("http://") || t.startsWith("https://")) t else "http://$t"
        return if (u.endsWith("/")) u else "$u/"
    }

    /**
     * This is null until the session emits a profile.
     */
    val activeProfile = sessionRepository.activeProfile.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * This is read again on every access, so a change of app language makes older match caches
     * invalid.
     */
    internal val currentLang: String
        get() = AppLanguages.tmdbTag()

    internal val preferLanguage: String
        get() = languePreferee()

    // Un cache de correspondances n'est valable que pour le même profil, la même langue et dans le TTL.
    private fun <T> MatchCache<T>?.isValid(profileId: String): Boolean {
        if (this == null) return false
        if (this.profileId != profileId) return false
        if (this.lang != currentLang) return false
        // The age must be strictly below the TTL, so a cache exactly 24 h old is stale.
        return System.currentTimeMillis() - this.tsMs < MATCH_CACHE_TTL_MS
    }

    private fun observeVidageCache() {
        viewModelScope.launch {
            settingsRepository.cacheVide.collect { invalidateTmdbCache() }
        }
    }

    private fun observeActiveProfile() {
        viewModelScope.launch {
            // A null profile, such as after logout, triggers no refresh.
            sessionRepository.activeProfile.collect { profile ->
                if (profile != null) refreshActiveProfileIfNeeded(profile)
            }
        }
    }

    internal fun refreshActiveProfileIfNeeded(profile: Profile) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.refreshProfileIfNeeded(profile)
        }
    }

    /**
     * The returned Job is the parent of the three observers, so cancelling it stops all of them.
     */
    internal fun observeHidden(profileId: String): Job =
        viewModelScope.launch(Dispatchers.IO) {
            try {
                launch { repository.observeHiddenChannels(profileId) }
                launch { repository.observeHiddenMovies(profileId) }
                launch { repository.observeHiddenSeries(profileId) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
}
