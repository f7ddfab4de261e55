package com.jalranor.powtv_mobile.data.trakt

import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

@Singleton
class TraktRepository(
    private val store: TraktStore,
    private val client: TraktClient,
    private val outbox: TraktOutboxRepository,
) {
    companion object {

    }

    private val _userRatings = MutableStateFlow<Map<Int, Int>>(emptyMap())
    private val _watchlistTmdbs = MutableStateFlow<Set<Int>>(emptySet())
    private val _watchlistMovieTmdbs = MutableStateFlow<Set<Int>>(emptySet())
    private val _watchlistShowTmdbs = MutableStateFlow<Set<Int>>(emptySet())

    // Sends the item right away; if that fails it is queued in the outbox for a later flush.
    private suspend fun pushOrEnqueue(item: TraktOutboxItem): Result<Unit> {
        // Saves the local state before the network call, so the update survives even when the push
        // fails.
        persistSnapshot()
        // A failed push still returns success once the item is queued. The result is a failure
        // only if enqueueing also throws.
        return runCatching {
            executeOutboxItem(item)
        }.recoverCatching {
            outbox.enqueue(item)
        }
    }

    suspend fun flushOutbox(): Unit = withContext(Dispatchers.IO) {
        val items = outbox.loadAll()
        if (items.isEmpty()) return@withContext
        val done = mutableSetOf<String>()
        val retry = mutableSetOf<String>()
        for (item in items) {
            runCatching { executeOutboxItem(item) }
                .onSuccess { done.add(item.id) }
                .onFailure { retry.add(item.id) }
        }
        // The outbox is updated only after every item has been tried. Items that failed stay
        // queued and have their attempt count raised.
        outbox.remove(done)
        outbox.incrementAttempts(retry)
    }

    suspend fun rate(isMovie: Boolean, tmdbId: Int, rating: Int): Result<Unit> =
        withContext(Dispatchers.IO) {
        // Updates the local state first, so readers see the rating even while it is still queued.
        _userRatings.value = _userRatings.value + (tmdbId to rating)

        val item = TraktOutboxItem(
            action = TraktOutboxAction.RATE,
            isMovie = isMovie,
            tmdbId = tmdbId,
            rating = rating,
        )

        pushOrEnqueue(item)
    }

    suspend fun removeRating(isMovie: Boolean, tmdbId: Int): Result<Unit> =
        withContext(Dispatchers.IO) {
        // Removing a tmdbId that has no rating leaves the map unchanged, but the removal is still
        // sent.
        _userRatings.value = _userRatings.value - tmdbId

        val item = TraktOutboxItem(
            action = TraktOutboxAction.REMOVE_RATING,
            isMovie = isMovie,
            tmdbId = tmdbId,
        )

        pushOrEnqueue(item)
    }

    suspend fun addToWatchlist(isMovie: Boolean, tmdbId: Int): Result<Unit> =
        withContext(Dispatchers.IO) {
        // The combined set and the movie or show set are both updated, so the two always agree.
        _watchlistTmdbs.value = _watchlistTmdbs.value + tmdbId
        if (isMovie) {
            _watchlistMovieTmdbs.value = _watchlistMovieTmdbs.value + tmdbId
        } else {
            _watchlistShowTmdbs.value = _watchlistShowTmdbs.value + tmdbId
        }

        val item = TraktOutboxItem(
            action = TraktOutboxAction.ADD_WATCHLIST,
            isMovie = isMovie,
            tmdbId = tmdbId,
        )

        pushOrEnqueue(item)
    }

}
