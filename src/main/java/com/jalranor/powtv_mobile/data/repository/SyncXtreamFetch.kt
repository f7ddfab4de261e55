/*
 * Fetches the live, movie and series category lists from the Xtream player API concurrently in the
 * caller's scope and returns them as a Triple in that order.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.model.XtreamCategory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.fetchXtreamCategories(
    manager: PlaylistSyncManager,
    playerApiUrl: String,
    username: String,
    pass: String
): Triple<List<XtreamCategory>, List<XtreamCategory>, List<XtreamCategory>> {
    // Les 3 get_*_categories sont lancees en parallele.
    val liveCatsD = async { manager.safeGetXtreamCategories("$playerApiUrl&action=get_live_categories", StreamType.LIVE) }
    val vodCatsD = async { manager.safeGetXtreamCategories("$playerApiUrl&action=get_vod_categories", StreamType.MOVIE) }
    val seriesCatsD = async { manager.safeGetXtreamCategories("$playerApiUrl&action=get_series_categories", StreamType.SERIES) }

    // Awaiting only after all three are started lets the requests overlap, so the total wait is
    // roughly that of the slowest one.
    return Triple(liveCatsD.await(), vodCatsD.await(), seriesCatsD.await())
}
