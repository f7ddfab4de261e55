package com.jalranor.powtv_mobile.data.trakt

import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@Singleton
class TraktRepository {

    companion object

    // In-memory caches of Trakt state.
    private val _watchedTmdbs = MutableStateFlow<Set<Int>>(emptySet())
    private val _watchPlays = MutableStateFlow<Map<Int, Int>>(emptyMap())

    private val _watchlistTmdbs = MutableStateFlow<Set<Int>>(emptySet())

    // Watched TMDB IDs, split by media type.
    private val _watchedMovieTmdbs = MutableStateFlow<Set<Int>>(emptySet())

    private val _watchedShowTmdbs = MutableStateFlow<Set<Int>>(emptySet())

    // Movie-only watchlist TMDB IDs.
    private val _watchlistMovieTmdbs = MutableStateFlow<Set<Int>>(emptySet())

    // TV-only watchlist TMDB IDs.
    private val _watchlistShowTmdbs = MutableStateFlow<Set<Int>>(emptySet())

    suspend fun refreshWatchlistTmdbs() {
        fetchWatchlist()
            .onSuccess { wl ->
                _watchlistTmdbs.value = (wl.movieTmdbIds + wl.showTmdbIds).toSet()
                _watchlistMovieTmdbs.value = wl.movieTmdbIds.toSet()
                _watchlistShowTmdbs.value = wl.showTmdbIds.toSet()
                persistSnapshot()
            }
    }

    /**
     * Returns null on fetch failure and leaves every cache unchanged.
     */
    suspend fun refreshWatched(): Watched? {
        return fetchWatched().onSuccess { watched ->
            _watchedTmdbs.value = watched.movieTmdbIds + watched.showTmdbIds
            _watchedMovieTmdbs.value = watched.movieTmdbIds
            _watchedShowTmdbs.value = watched.showTmdbIds
            _watchPlays.value = watched.plays
            persistSnapshot()
        }.getOrNull()
    }

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later sync requests.
     */
    private val bgScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var lastSyncRequestMs: Long = 0L

    fun requestSyncSoon() {
        // Debounce: skip if a sync was requested within the last 30 seconds.
        val now = System.currentTimeMillis()
        // The timestamp is stamped before the configured and connected checks run, so a request
        // made while offline still suppresses further requests for 30 seconds.
        if (now - lastSyncRequestMs < 30_000L) return
        lastSyncRequestMs = now
        bgScope.launch {
            if (!isConfigured) return@launch
            if (!isConnected()) return@launch
            // Each step is wrapped separately, so a failing outbox flush does not stop
            // syncChangedOnly from running.
            runCatching { flushOutbox() }
            runCatching { syncChangedOnly() }
        }
    }
}
