package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class HomeViewModel(
    private val repository: PlaylistRepository,
    private val sessionRepository: SessionRepository
) : ViewModel() {
    /**
     * Stays null until the session emits, and keeps collecting for 5 seconds after the last
     * subscriber leaves.
     */
    val activeProfile: StateFlow<Profile?> = sessionRepository.activeProfile.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), null
    )

    // ── StateFlows ──────────────────────────────────────────────────────────
    private val _favorites = MutableStateFlow<List<PlaylistItem>>(emptyList())

    private val _tmdbFeaturedMovies = MutableStateFlow<List<MatchedTmdbMovie>>(emptyList())
    private val _tmdbFeaturedSeries = MutableStateFlow<List<MatchedTmdbTv>>(emptyList())

    private val _recentMovies = MutableStateFlow<List<PlaylistItem>>(emptyList())
    private val _recentSeries = MutableStateFlow<List<PlaylistItem>>(emptyList())
    
    private val _tmdbTrendingMovies = MutableStateFlow<List<MatchedTmdbMovie>>(emptyList())
    private val _tmdbTrendingSeries = MutableStateFlow<List<MatchedTmdbTv>>(emptyList())

    private var logoWarmupJob: Job? = null

    // Loads Xtream VOD/series info for the item, stores any metadata the item lacks
    // and returns the fetched plot if it is not blank.
    private suspend fun enrichPlotFromLink(item: PlaylistItem): String? {
        val streamId = item.id?.takeIf { it.isNotBlank() } ?: return null
        // Reads the profile once; with no active profile nothing is fetched.
        val profile = sessionRepository.activeProfile.first() ?: return null
        val baseUrl = profile.xtreamBaseUrl?.takeIf { it.isNotBlank() } ?: return null
        val username = profile.xtreamUsername?.takeIf { it.isNotBlank() } ?: return null
        val password = profile.xtreamPassword?.takeIf { it.isNotBlank() } ?: return null
        val apiUrl = "${baseUrl.trimEnd('/')}/player_api.php"

        val info = when (item.streamType) {
            StreamType.MOVIE -> repository.fetchVodInfo(apiUrl, username, password, streamId)?.info?.let {
                // Both branches build the same six-slot order (plot, cast, director, genre,
                // release date, first backdrop), and the index reads below depend on it.
                listOf(it.plot, it.cast, it.director, it.genre, it.releaseDate, it.backdropPath?.firstOrNull())
            }
            StreamType.SERIES -> repository.fetchSeriesInfo(apiUrl, username, password, streamId)?.info?.let {
                listOf(it.plot, it.cast, it.director, it.genre, it.releaseDate, it.backdropPath?.firstOrNull())
            }
            else -> null
        } ?: return null

        // This is the fetched plot, not the merged one, so the caller gets null when the server
        // plot is missing or blank, even if the item already has a plot.
        val plot = info[0]
        val finalBackdrop = item.backdropUrl ?: info[5]
        // Values already on the item win; fetched ones fill only nulls, so an empty string on the
        // item is kept.
        val finalPlot = item.plot ?: info[0]
        val finalCast = item.cast ?: info[1]
        val finalDirector = item.director ?: info[2]
        val finalGenre = item.genre ?: info[3]
        val finalRelease = item.releaseDate ?: info[4]

        // Written on every successful fetch, even when nothing new was filled in.
        repository.updateMetadata(item.localId, finalBackdrop, finalPlot, finalCast, finalDirector, finalGenre, finalRelease)
        return plot?.takeIf { it.isNotBlank() }
    }

    // Restarts the background logo prefetch for the home rails, spaced out with short pauses.
    private fun warmUpHeroLogos() {
        // Cancelling first keeps at most one prefetch running, so repeated calls restart it.
        logoWarmupJob?.cancel()
        logoWarmupJob = viewModelScope.launch(Dispatchers.IO) {
            delay(1500L)
            warmTop10MovieLogos(_tmdbTrendingMovies, limit = 10); delay(400L)
            warmTop10TvLogos(_tmdbTrendingSeries, limit = 10); delay(400L)
            warmTop10MovieLogos(_tmdbFeaturedMovies, limit = 10); delay(400L)
            warmTop10TvLogos(_tmdbFeaturedSeries, limit = 10); delay(400L)
            warmPlaylistLogos(_recentMovies, limit = 10); delay(400L)
            warmPlaylistLogos(_recentSeries, limit = 10); delay(400L)
            warmPlaylistLogos(_favorites, limit = 10)
        }
    }
}
