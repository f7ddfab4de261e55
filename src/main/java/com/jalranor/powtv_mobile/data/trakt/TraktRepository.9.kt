package com.jalranor.powtv_mobile.data.trakt

import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

@Singleton
class TraktRepository {
    /**
     * Snapshot of titles the Trakt user has already watched.
     */
    private val _watchedTmdbs: MutableStateFlow<Set<Int>> = kotlinx.coroutines.flow.MutableStateFlow(emptySet())
    /**
     * Per-title watch counts, keyed by TMDB id.
     */
    private val _watchPlays: MutableStateFlow<Map<Int, Int>> = kotlinx.coroutines.flow.MutableStateFlow(emptyMap())
    /**
     * Watched episodes per show, keyed by the show's TMDB id.
     */
    private val _watchedEpisodesByShow: MutableStateFlow<Map<Int, Set<EpisodeKey>>> = kotlinx.coroutines.flow.MutableStateFlow(emptyMap())
    /**
     * Snapshot of titles currently on the user's Trakt watchlist.
     */
    private val _watchlistTmdbs: MutableStateFlow<Set<Int>> = kotlinx.coroutines.flow.MutableStateFlow(emptySet())
    /**
     * Each mutator updates the combined set and exactly one of these, chosen by isMovie.
     */
    private val _watchedMovieTmdbs: MutableStateFlow<Set<Int>> = kotlinx.coroutines.flow.MutableStateFlow(emptySet())
    private val _watchedShowTmdbs: MutableStateFlow<Set<Int>> = kotlinx.coroutines.flow.MutableStateFlow(emptySet())
    private val _watchlistMovieTmdbs: MutableStateFlow<Set<Int>> = kotlinx.coroutines.flow.MutableStateFlow(emptySet())
    private val _watchlistShowTmdbs: MutableStateFlow<Set<Int>> = kotlinx.coroutines.flow.MutableStateFlow(emptySet())

    suspend fun removeFromWatchlist(isMovie: Boolean, tmdbId: Int): Result<Unit> = withContext(Dispatchers.IO) {
        // Optimistic: drop from the cache before the outbox push.
        _watchlistTmdbs.value = _watchlistTmdbs.value - tmdbId
        // The combined set holds ids of both kinds, so a movie and a show with the same id share
        // one entry there.
        if (isMovie) _watchlistMovieTmdbs.value = _watchlistMovieTmdbs.value - tmdbId
        else _watchlistShowTmdbs.value = _watchlistShowTmdbs.value - tmdbId
        // The cache change stays whatever pushOrEnqueue returns, and its Result is passed back
        // unchanged.
        val msg = pushOrEnqueue(TraktOutboxItem(action = TraktOutboxAction.REMOVE_WATCHLIST, isMovie = isMovie, tmdbId = tmdbId))
        msg
    }

    /**
     * The sets are unchanged by repeat calls, but the play count rises on every call: no entry
     * becomes 1, and 2 becomes 3.
     */
    suspend fun markWatched(isMovie: Boolean, tmdbId: Int): Result<Unit> = withContext(Dispatchers.IO) {
        _watchedTmdbs.value = _watchedTmdbs.value + tmdbId
        if (isMovie) _watchedMovieTmdbs.value = _watchedMovieTmdbs.value + tmdbId
        else _watchedShowTmdbs.value = _watchedShowTmdbs.value + tmdbId
        // Bump the cached play count optimistically.
        _watchPlays.value = _watchPlays.value + (tmdbId to ((_watchPlays.value[tmdbId] ?: 0) + 1))
        val msg = pushOrEnqueue(TraktOutboxItem(action = TraktOutboxAction.MARK_WATCHED, isMovie = isMovie, tmdbId = tmdbId))
        msg
    }

    suspend fun unmarkWatched(isMovie: Boolean, tmdbId: Int): Result<Unit> = withContext(Dispatchers.IO) {
        // Removing an absent id does nothing; the play count is deleted outright, not decremented.
        _watchedTmdbs.value = _watchedTmdbs.value - tmdbId
        if (isMovie) _watchedMovieTmdbs.value = _watchedMovieTmdbs.value - tmdbId
        else _watchedShowTmdbs.value = _watchedShowTmdbs.value - tmdbId
        // Drop the title's play count as well.
        _watchPlays.value = _watchPlays.value - tmdbId
        val msg = pushOrEnqueue(TraktOutboxItem(action = TraktOutboxAction.UNMARK_WATCHED, isMovie = isMovie, tmdbId = tmdbId))
        msg
    }

    /**
     * Per-episode mark-watched. Updates the cached set optimistically and
     * pushes or queues the matching outbox item.
     */
    suspend fun markEpisodeWatched(showTmdbId: Int, season: Int, number: Int): Result<Unit> = withContext(Dispatchers.IO) {
        val cur = _watchedEpisodesByShow.value
        val key = EpisodeKey(season, number)
        // orEmpty starts a set for a show's first episode; marking the same season and number
        // again leaves the set unchanged.
        _watchedEpisodesByShow.value = cur + (showTmdbId to (cur[showTmdbId].orEmpty() + key))
        val msg = pushOrEnqueue(TraktOutboxItem(action = TraktOutboxAction.MARK_EPISODE_WATCHED, isMovie = false, tmdbId = showTmdbId, season = season, episode = number))
        msg
    }

}
