package com.jalranor.powtv_mobile.data.trakt

import com.google.gson.Gson
import com.jalranor.powtv_mobile.data.settings.SettingsRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

@Singleton
class TraktRepository @Inject constructor(
    internal val settingsRepository: SettingsRepository,
    private val gson: Gson,
) {

    companion object

    private val _userRatings = MutableStateFlow<Map<Int, Int>>(emptyMap())

    @Volatile
    private var forceFullResync = false

    private data class ActivityStamps(
        val all: String? = null,
        val watched: String? = null,
        val watchlist: String? = null,
        val rated: String? = null,
    )

    /**
     * Last-activities-aware sync: fetches the profile's last activities, then
     * only the collections whose timestamp moved get re-fetched. A missing or
     * unreadable stored stamp, or a pending forced resync, refreshes everything.
     */
    suspend fun syncChangedOnly(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val activities = withAuth(::fetchActivities)
            val stored = settingsRepository.traktLastActivities().first()
            // An unreadable stored value turns into null here instead of failing the sync, and a
            // null previous value forces a full refresh.
            val previous = runCatching {
                gson.fromJson(stored, ActivityStamps::class.java)
            }.getOrNull()
            val current = ActivityStamps(
                all = activities.all,
                watched = "${activities.movies?.watchedAt}|${activities.episodes?.watchedAt}",
                watchlist = "${activities.movies?.watchlistedAt}|${activities.shows?.watchlistedAt}",
                rated = "${activities.movies?.ratedAt}|${activities.shows?.ratedAt}|${activities.episodes?.ratedAt}",
            )
            val full = forceFullResync || previous == null
            // The flag is cleared as soon as it is read, so one forced resync is used up by this
            // call whatever happens after.
            forceFullResync = false
            when {
                // Nothing on the profile changed since the last sync: skip all refreshes.
                !full && previous != null && previous.all != null && previous.all == current.all -> Unit

                else -> {
                    if (full || previous?.watched != current.watched) refreshWatched()
                    if (full || previous?.watchlist != current.watchlist) refreshWatchlistTmdbs()
                    if (full || previous?.rated != current.rated) refreshRatings()
                    // Stamps are stored only after the refresh calls return, so a throw before
                    // this line leaves the old stamps for the next run.
                    settingsRepository.setTraktLastActivities(gson.toJson(current))
                }
            }
        }
    }

    suspend fun refreshRatings(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val movies = withAuth(::fetchMovieRatings)
            val shows = withAuth(::fetchShowRatings)
            val map = HashMap<Int, Int>()
            movies.forEach { r -> r.movie?.ids?.tmdb?.let { id -> r.rating?.let { map[id] = it } } }
            // Movie and show ratings share one map keyed by TMDB id, so a show rating overwrites a
            // movie rating with the same id.
            shows.forEach { r -> r.show?.ids?.tmdb?.let { id -> r.rating?.let { map[id] = it } } }
            _userRatings.value = map
            persistSnapshot()
        }
    }

}
