/*
 * Matches TMDB series to local series items concurrently, then keeps at most limit matches with
 * distinct local ids, in source order.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.model.TmdbTv
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbTv
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

suspend fun CoroutineScope.matchSeriesLimited(
    source: List<TmdbTv>,
    limit: Int,
    model: SeriesViewModel,
    pid: String,
): ArrayList<MatchedTmdbTv> {
    val deferred = source.map { tv ->
        async {
            val name = tv.name ?: return@async null
            if (name.isBlank()) return@async null
            // The first four characters of the air date become the year when they parse as an
            // integer. Otherwise the year is null.
            val year = tv.firstAirDate?.take(4)?.toIntOrNull()
            val item = model.repository.findBestMatchByTitle(
                StreamType.SERIES,
                name,
                model.appLang,
                year,
                pid,
                tv.id,
            ) ?: return@async null
            MatchedTmdbTv(tv, item.localId)
        }
    }
    // Every lookup finishes before trimming, so limit does not reduce the number of repository
    // calls.
    val results = deferred.awaitAll().filterNotNull()
    val seenIds = HashSet<Int>()
    val out = ArrayList<MatchedTmdbTv>(limit)
    for (m in results) {
        // A local item matched by several TMDB entries is kept only for the first of them.
        if (!seenIds.add(m.localId)) continue
        out.add(m)
        if (out.size >= limit) break
    }
    return out
}
