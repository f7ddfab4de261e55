package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.repository.TmdbRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class HomeViewModel(
    private val repository: PlaylistRepository,
    private val tmdbRepository: TmdbRepository,
    private val playbackRepository: PlaybackRepository,
    private val sessionRepository: SessionRepository
) : ViewModel() {

    private val _movieLogos = MutableStateFlow<Map<Int, String?>>(emptyMap())
    private val _seriesLogos = MutableStateFlow<Map<Int, String?>>(emptyMap())
    private val movieLogoCache = mutableMapOf<Int, String?>()
    private val seriesLogoCache = mutableMapOf<Int, String?>()
    val activeProfile = sessionRepository.activeProfile

    init {
        observeContinueWatching()
        observeFavorites()
    }

    private fun observeContinueWatching() {
        viewModelScope.launch(Dispatchers.IO) {
            playbackRepository.recents
                .distinctUntilChanged { left, right ->
                    left.size == right.size && left.zip(right).all { (a, b) ->
                        a.localId == b.localId && a.positionMs == b.positionMs && a.durationMs == b.durationMs
                    }
                }
                .collect { progress ->
                    val items = repository.itemsByIds(progress.map { it.localId }).associateBy { it.localId }
                    val mapped = progress.mapNotNull { entry ->
                        items[entry.localId]?.let { item -> ContinueWatchingUi(item, entry) }
                    }
                    _continueWatching.value = mapped
                }
        }
    }

    private fun observeFavorites() {
        viewModelScope.launch(Dispatchers.IO) {
            repository.favorites.distinctUntilChanged().collect { favs ->
                _favoritesList.value = favs
            }
        }
    }

    fun removeFromContinueWatching(localId: Int) {
        viewModelScope.launch { playbackRepository.remove(localId) }
    }

    suspend fun resolveSeriesResumeTarget(entry: ContinueWatchingUi): SeriesResumeTarget? {
        val item = entry.item
        if (item.streamType != StreamType.SERIES) return null
        val seriesId = item.id?.takeIf { it.isNotBlank() } ?: return null
        val episodeId = entry.progress.episodeId ?: return null
        val profile = sessionRepository.activeProfile.first() ?: return null
        val baseUrl = profile.xtreamBaseUrl?.takeIf { it.isNotBlank() } ?: return null
        val username = profile.xtreamUsername?.takeIf { it.isNotBlank() } ?: return null
        val password = profile.xtreamPassword?.takeIf { it.isNotBlank() } ?: return null
        val apiUrl = baseUrl.trimEnd(*charArrayOf()) + "/player_api.php"
        val series = repository.fetchSeriesInfo(apiUrl, username, password, seriesId) ?: return null
        val episodeEntries = series.episodes ?: return null
        val episode = episodeEntries.values.asSequence().flatten().firstOrNull { it.id == episodeId } ?: return null
        val extension = episode.containerExtension.orEmpty()
        val streamUrl = baseUrl.trimEnd(*charArrayOf()) + "/series/" + username + "/" + password + "/" + episode.id + "." + extension
        return SeriesResumeTarget(streamUrl = streamUrl, seriesId = seriesId, episodeId = episode.id)
    }

    fun toggleFavorite(localId: Int, target: Boolean) {
        viewModelScope.launch { repository.setFavorite(localId, target) }
    }

    fun loadHeroLogo(movieId: Int?) {
        loadMovieLogo(movieId)
    }

    fun loadMovieLogo(movieId: Int?) {
        if (movieId == null) return
        if (_movieLogos.value.containsKey(movieId)) return
        val cached = movieLogoCache[movieId]
        if (movieLogoCache.containsKey(movieId)) {
            _movieLogos.value = _movieLogos.value + (movieId to cached)
            return
        }
        viewModelScope.launch {
            val logoResult = tmdbRepository.getMovieLogoUrl(movieId)
            val logoUrl = logoResult.getOrNull()
            movieLogoCache[movieId] = logoUrl
            _movieLogos.value = _movieLogos.value + (movieId to logoUrl)
        }
    }

    fun loadSeriesLogo(tvId: Int?) {
        if (tvId == null) return
        if (_seriesLogos.value.containsKey(tvId)) return
        val cached = seriesLogoCache[tvId]
        if (seriesLogoCache.containsKey(tvId)) {
            _seriesLogos.value = _seriesLogos.value + (tvId to cached)
            return
        }
        viewModelScope.launch {
            val logoResult = tmdbRepository.getTvLogoUrl(tvId)
            val logoUrl = logoResult.getOrNull()
            seriesLogoCache[tvId] = logoUrl
            _seriesLogos.value = _seriesLogos.value + (tvId to logoUrl)
        }
    }

}
