package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository
import com.jalranor.powtv_mobile.data.repository.TmdbRepository
import com.jalranor.powtv_mobile.data.trakt.TraktRepository
import com.jalranor.powtv_mobile.util.TitleCleaner
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Trakt sheet state: which TMDB title the sheet is about, live connection
 * state, and the community/user stats shown and acted on from the sheet.
 * Rating and watched need a TMDB id; the watchlist falls back to the local
 * favorite flag when there is no TMDB match or no Trakt connection.
 */
@HiltViewModel
class TraktSheetViewModel @Inject constructor(
    private val traktRepository: TraktRepository,
    private val playlistRepository: PlaylistRepository,
    private val tmdbRepository: TmdbRepository,
) : ViewModel() {

    /**
     * `localId` is the playlist item id of the item the user opened, when there
     * is one. It anchors the local fallback (favorite-backed watchlist) even
     * when [tmdbId] is unknown.
     */
    data class Target(
        val tmdbId: Int?,
        val isMovie: Boolean,
        val title: String,
        val localId: Int? = null,
    )

    data class UiState(
        val target: Target? = null,
        val connected: Boolean = false,
        val loading: Boolean = false,
        val communityRating: Double? = null,
        val communityVotes: Int? = null,
        val watchers: Int? = null,
        val likes: Int? = null,
        val userWatchCount: Int = 0,
        val userRating: Int? = null,
        val rating: Boolean = false,
        val inWatchlist: Boolean = false,
        val watched: Boolean = false,
        val togglingWatchlist: Boolean = false,
        val togglingWatched: Boolean = false,
    ) {
        val isOpen: Boolean get() = target != null
        /** Trakt-backed actions (the title is matched and the account linked). */
        val traktActions: Boolean get() = connected && target?.tmdbId != null
        /** Whether the watchlist toggle can act at all: Trakt-backed, or local. */
        val canToggleWatchlist: Boolean get() = traktActions || target?.localId != null
    }

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    fun consumeError() { _error.value = null }

    fun isConfigured(): Boolean = traktRepository.isConfigured

    /**
     * Keeps the upstream collected for 5 s after the last subscriber leaves and reads false until
     * the first value arrives.
     */
    val connected: StateFlow<Boolean> = traktRepository.isConnectedFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    fun open(target: Target) {
        // Replacing the whole state drops stats, flags and toggles left over from the previous
        // title. Loading shows only when Trakt is configured, since nothing is fetched otherwise.
        _state.value = UiState(
            target = target,
            loading = traktRepository.isConfigured,
        )
        viewModelScope.launch {
            val isConnected = traktRepository.isConnected()
            // Try to match a TMDB id for local items that don't have one yet.
            val effective = if (target.tmdbId == null && target.localId != null &&
                traktRepository.isConfigured
            ) {
                // The matched id travels only in this copy; the caller's target keeps its null
                // tmdbId, which is why the staleness check below compares localId and title, not
                // tmdbId.
                resolveTmdbId(target)?.let { target.copy(tmdbId = it) } ?: target
            } else target
            // Bail out if the sheet moved to another title during the lookup.
            if (_state.value.target?.localId != target.localId ||
                _state.value.target?.title != target.title
            ) return@launch

            val id = effective.tmdbId
            // Seeds the user-specific fields from the repository's cached rating, watchlist and
            // watched data, so they show before the network stats arrive. Each stays null or false
            // when not connected or still unmatched.
            _state.value = _state.value.copy(
                target = effective,
                connected = isConnected,
                loading = id != null && traktRepository.isConfigured,
                userRating = if (isConnected && id != null)
                    traktRepository.userRatings.value[id] else null,
                inWatchlist = isConnected && id != null &&
                    traktRepository.watchlistTmdbs.value.contains(id),
                watched = isConnected && id != null &&
                    traktRepository.watchedTmdbs.value.contains(id),
            )
            // Local fallback: without Trakt-backed actions the watchlist is
            // favorite-backed, so show the stored favorite state.
            if (!isConnected || id == null) {
                effective.localId?.let { localId ->
                    val saved = playlistRepository.getItem(localId)
                    // A missing playlist item counts as not a favorite.
                    val savedFavorite = saved?.isFavorite == true
                    // The favorite read suspends, so apply it only if the sheet still shows the
                    // same local item.
                    if (_state.value.target?.localId == localId) {
                        _state.value = _state.value.copy(inWatchlist = savedFavorite)
                    }
                }
            }
            if (id == null || !traktRepository.isConfigured) {
                _state.value = _state.value.copy(loading = false)
                return@launch
            }
            traktRepository.fetchTitleStats(effective.isMovie, id)
                .onSuccess { stats ->
                    if (_state.value.target?.tmdbId == id) {
                        // Stats land only if the sheet still shows this tmdbId. A null userRating
                        // from the stats keeps the cached value instead of clearing it.
                        _state.value = _state.value.copy(
                            communityRating = stats.communityRating,
                            communityVotes = stats.communityVotes,
                            watchers = stats.watchers,
                            likes = stats.likes,
                            userWatchCount = stats.userWatchCount,
                            userRating = stats.userRating
                                ?: _state.value.userRating,
                            loading = false,
                        )
                    }
                }
                .onFailure {
                    if (_state.value.target?.tmdbId == id) {
                        _state.value = _state.value.copy(loading = false)
                    }
                }
        }
    }

    /**
     * Looks up a TMDB id for a target without one and stores it on the playlist
     * item. Series match by show title + year; movies by movie title + year.
     */
    private suspend fun resolveTmdbId(target: Target): Int? {
        val id = target.localId ?: return null
        val item = playlistRepository.getItem(id) ?: return null
        // An id already stored on the item wins without a TMDB search.
        item.tmdbId?.let { return it }
        val title = TitleCleaner.cleanDisplayTitle(item.name)
        // Uses the first four characters of releaseDate, e.g. "2019-05-01" gives 2019. Falls back
        // to a year parsed from the name when the date is missing or not numeric.
        val year = item.releaseDate?.take(4)?.toIntOrNull()
            ?: TitleCleaner.extractYear(item.name)
        val matchedId = if (!target.isMovie) {
            tmdbRepository.findTvByTitleAndYear(title, year)
                ?.getOrNull()?.id
        } else {
            tmdbRepository.findMovieByTitleAndYear(title, year)
                ?.getOrNull()?.id
        } ?: return null
        // A failed write is ignored: the matched id is still used for this sheet, but the lookup
        // will run again on the next open.
        runCatching { playlistRepository.updateTmdbId(id, matchedId) }
        return matchedId
    }

    /**
     * Resetting to the default state sets target to null, so isOpen becomes false.
     */
    fun close() { _state.value = UiState() }

    fun rate(rating: Int) {
        val target = _state.value.target ?: return
        val id = target.tmdbId ?: return
        val previous = _state.value.userRating
        // Optimistic update; `rating` marks the request as in flight, and `previous` is kept for
        // rollback.
        _state.value = _state.value.copy(userRating = rating, rating = true)
        viewModelScope.launch {
            traktRepository.rate(target.isMovie, id, rating)
                .onSuccess {
                    _state.value = _state.value.copy(rating = false)
                }
                .onFailure { e ->
                    // Only roll back if this target is still the one displayed.
                    if (_state.value.target == target) {
                        _state.value = _state.value.copy(
                            userRating = previous,
                            rating = false,
                        )
                    }
                    // The error is reported even when the sheet has moved to another title.
                    _error.value = e.message
                }
        }
    }

    fun toggleWatchlist() {
        val state = _state.value
        val target = state.target ?: return
        // canToggleWatchlist guarantees that whenever the Trakt branch below is not taken, localId
        // is non-null, which keeps the `!!` in the fallback from throwing. A toggle already in
        // flight blocks a second one.
        if (state.togglingWatchlist || !state.canToggleWatchlist) return
        val wasInWatchlist = state.inWatchlist
        _state.value = state.copy(
            inWatchlist = !wasInWatchlist,
            togglingWatchlist = true,
        )
        viewModelScope.launch {
            val tmdbId = target.tmdbId
            // Uses the connection state captured at tap time, not a fresh check.
            val result = if (state.connected && tmdbId != null) {
                if (wasInWatchlist) {
                    traktRepository.removeFromWatchlist(target.isMovie, tmdbId)
                } else {
                    traktRepository.addToWatchlist(target.isMovie, tmdbId)
                }
            } else {
                // Local fallback: without a TMDB match or without Trakt the
                // watchlist uses the item's favorite flag.
                runCatching {
                    playlistRepository.setFavorite(target.localId!!, !wasInWatchlist)
                }
            }
            result
                .onSuccess {
                    _state.value = _state.value.copy(togglingWatchlist = false)
                }
                .onFailure { e ->
                    // Revert only on the title that is still displayed.
                    if (_state.value.target == target) {
                        _state.value = _state.value.copy(
                            inWatchlist = wasInWatchlist,
                            togglingWatchlist = false,
                        )
                    }
                    _error.value = e.message
                }
        }
    }

    fun toggleWatched() {
        val target = _state.value.target ?: return
        val tmdbId = target.tmdbId ?: return
        // Only one watched toggle runs at a time. Unlike the watchlist, there is no local
        // fallback, so a missing tmdbId returns early.
        if (_state.value.togglingWatched) return
        val wasWatched = _state.value.watched
        _state.value = _state.value.copy(
            watched = !wasWatched,
            togglingWatched = true,
        )
        viewModelScope.launch {
            val result = if (wasWatched) {
                traktRepository.unmarkWatched(target.isMovie, tmdbId)
            } else {
                traktRepository.markWatched(target.isMovie, tmdbId)
            }
            result
                .onSuccess {
                    // Take the play count from the repository, keeping the
                    // current one if it has none.
                    val plays = traktRepository.watchPlays.value[tmdbId]
                    // The play count comes from the repository after the call. A title with no
                    // entry there keeps the count already shown.
                    if (_state.value.target == target) {
                        _state.value = _state.value.copy(
                            userWatchCount = plays ?: _state.value.userWatchCount,
                            togglingWatched = false,
                        )
                    }
                }
                .onFailure { e ->
                    if (_state.value.target == target) {
                        _state.value = _state.value.copy(
                            watched = wasWatched,
                            togglingWatched = false,
                        )
                    }
                    _error.value = e.message
                }
        }
    }

    fun clearRating() {
        val target = _state.value.target ?: return
        val id = target.tmdbId ?: return
        // With no current rating there is nothing to remove, so no request is sent.
        val previous = _state.value.userRating ?: return
        _state.value = _state.value.copy(userRating = null, rating = true)
        viewModelScope.launch {
            traktRepository.removeRating(target.isMovie, id)
                .onSuccess {
                    _state.value = _state.value.copy(rating = false)
                }
                .onFailure { e ->
                    if (_state.value.target == target) {
                        _state.value = _state.value.copy(
                            userRating = previous,
                            rating = false,
                        )
                    }
                    _error.value = e.message
                }
        }
    }
}
