package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.session.SessionRepository
import com.jalranor.powtv_mobile.data.trakt.TraktRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class HomeViewModel(
    private val repository: PlaylistRepository,
    private val sessionRepository: SessionRepository,
    private val traktRepository: TraktRepository
) : ViewModel() {
    private val _traktWatchlist = MutableStateFlow<List<PlaylistItem>>(emptyList())

    /** Continue watching from Trakt (resolved to local library items). */
    private val _traktResume = MutableStateFlow<List<TraktResumeUi>>(emptyList())

    /** TMDB IDs the user has watched according to Trakt. */
    private val _traktWatchedTmdbs = MutableStateFlow<Set<Int>>(emptySet())

    /** Trakt watch history resolved to library items; most recent first. */
    private val _traktHistory = MutableStateFlow<List<PlaylistItem>>(emptyList())

    /**
     * Eager sharing holds the profile before any collector subscribes.
     */
    val activeProfile: StateFlow<Profile?> = sessionRepository.activeProfile.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = null
    )

    /**
     * Load Trakt-backed content. State hydrated from disk is published
     * first; then watched history, watchlist and resume progress are
     * fetched from Trakt and resolved to library items by TMDB id.
     * All Trakt state is cleared when Trakt is not configured or not
     * connected.
     */
    fun loadTraktContent() {
        viewModelScope.launch {
            // Phase 1: hydrate from disk.
            runCatching { traktRepository.hydrateFromDisk() }
            _traktWatchedTmdbs.value = traktRepository.watchedTmdbs.value

            // Runs after hydration, so a watched set read from disk is cleared again when Trakt is
            // unusable.
            if (!traktRepository.isConfigured() || !traktRepository.isConnected()) {
                _traktWatchlist.value = emptyList()
                _traktResume.value = emptyList()
                _traktWatchedTmdbs.value = emptySet()
                _traktHistory.value = emptyList()
                return@launch
            }

            // Read once; a null id is still passed to every lookup.
            val profileId = sessionRepository.activeProfile.first()?.id

            // Phase 2: refresh watched history, watchlist and resume progress.
            traktRepository.refreshWatched()?.let { snapshot ->
                _traktWatchedTmdbs.value = traktRepository.watchedTmdbs.value
                // Ids with no timestamp sort as 0 and fall to the end; e.g. 7 at 300, 9 at 100 and
                // 4 unset give 7, 9, 4. Only the 60 most recent are looked up.
                val recentTmdbs = (snapshot.movieTmdbIds + snapshot.showTmdbIds)
                    .sortedByDescending { snapshot.lastWatchedAt[it] ?: 0L }
                    .take(60)
                val movieIds = recentTmdbs.filter { it in snapshot.movieTmdbIds }
                val movieItems = repository.getItemsByTmdbIds(
                    com.jalranor.powtv_mobile.data.model.StreamType.MOVIE, movieIds, profileId
                )
                val showIds = recentTmdbs.filter { it in snapshot.showTmdbIds }
                val showItems = repository.getItemsByTmdbIds(
                    com.jalranor.powtv_mobile.data.model.StreamType.SERIES, showIds, profileId
                )
                // Re-order to Trakt's recency ranking.
                val byTmdb = (showItems + movieItems)
                    .mapNotNull { it.tmdbId?.let { id -> id to it } }
                    .toMap()
                // The map keys on TMDB id only, so a movie and a show sharing an id collapse to
                // one entry, with the movie winning because it comes later. Capping at 25 after
                // resolving means ids missing from the library do not use up slots.
                _traktHistory.value = recentTmdbs
                    .mapNotNull { byTmdb[it] }
                    .distinctBy { it.localId }
                    .take(25)
            }
            // A failed fetch, or a null snapshot above, leaves that list's previous value in
            // place.
            traktRepository.fetchWatchlist().onSuccess { watchlist ->
                val watchlistMovies = repository.getItemsByTmdbIds(
                    com.jalranor.powtv_mobile.data.model.StreamType.MOVIE,
                    watchlist.movieTmdbIds,
                    profileId
                )
                val watchlistSeries = repository.getItemsByTmdbIds(
                    com.jalranor.powtv_mobile.data.model.StreamType.SERIES,
                    watchlist.showTmdbIds,
                    profileId
                )
                // Movies come before series.
                _traktWatchlist.value = (watchlistMovies + watchlistSeries).distinctBy { it.localId }
            }
            traktRepository.fetchResume().onSuccess { resumeItems ->
                val movieTmdbIds = resumeItems.filter { it.isMovie }.map { it.tmdbId }
                val showTmdbIds = resumeItems.filter { !it.isMovie }.map { it.tmdbId }

                val movies = repository.getItemsByTmdbIds(
                    com.jalranor.powtv_mobile.data.model.StreamType.MOVIE,
                    movieTmdbIds,
                    profileId
                ).associateBy { it.tmdbId }

                val shows = repository.getItemsByTmdbIds(
                    com.jalranor.powtv_mobile.data.model.StreamType.SERIES,
                    showTmdbIds,
                    profileId
                ).associateBy { it.tmdbId }

                // Keeps Trakt's order and drops entries not found in the library.
                val resolved = resumeItems.mapNotNull { ri ->
                    val item = if (ri.isMovie) movies[ri.tmdbId] else shows[ri.tmdbId]
                    item?.let {
                        TraktResumeUi(
                            item = it,
                            isMovie = ri.isMovie,
                            season = ri.season,
                            episode = ri.episode,
                            progress = ri.progress
                        )
                    }
                }
                // Several Trakt entries for one show keep only the first one for that library
                // item.
                _traktResume.value = resolved.distinctBy { it.item.localId }
            }
        }
    }
}
