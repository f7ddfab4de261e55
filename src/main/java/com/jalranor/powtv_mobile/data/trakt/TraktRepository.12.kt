package com.jalranor.powtv_mobile.data.trakt

import android.content.Context
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TraktRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val api: TraktApi,
) {
    private val prefs = context.getSharedPreferences("trakt_auth", Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * The system may delete cacheDir files at any time, so this snapshot can vanish.
     */
    private val snapCacheFile = File(context.cacheDir, "trakt_snap.json")
    private val agg: DashboardAggregator = DashboardAggregator(api)

    /**
     * Read from prefs on each access; null when nothing is stored.
     */
    val token: String? get() = prefs.getString(KEY_TOKEN, null)
    val username: String? get() = prefs.getString(KEY_USERNAME, null)

    /**
     * Every field has a default, so Kotlin generates a no-arg constructor; Gson uses it and keeps
     * these defaults for fields missing from the cached JSON.
     */
    private data class TraktSnapshot(
        val watched: List<Int> = emptyList(),
        val plays: Map<String, Int> = emptyMap(),
        val ratings: Map<String, Int> = emptyMap(),
        val watchlist: List<Int> = emptyList(),
        val watchedMovies: List<Int> = emptyList(),
        val watchedShows: List<Int> = emptyList(),
        val watchlistMovies: List<Int> = emptyList(),
        val watchlistShows: List<Int> = emptyList(),
        val episodes: Map<String, List<String>> = emptyMap()
    )

    data class Watched(
        val movieTmdbIds: Set<Int>,
        val showTmdbIds: Set<Int>,
        /** Trakt plays per TMDb id. */
        val plays: Map<Int, Int> = emptyMap(),
        /** Date du dernier visionnage Trakt par TMDb id. */
        val lastWatchedAt: Map<Int, String> = emptyMap()
    )
    data class Watchlist(val movieTmdbIds: List<Int>, val showTmdbIds: List<Int>)
}
