/*
 * Animates the season row to the selected season's index. A null or unlisted selection makes
 * indexOf return -1, so nothing scrolls, and scroll failures are swallowed.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

internal suspend fun scrollToSelectedSeason(
    seasons: State<List<Int>>,
    selectedSeason: State<Int?>,
    seasonRowState: LazyListState,
) {
    val idx = seasons.value.indexOf(selectedSeason.value)
    if (idx >= 0) runCatching { seasonRowState.animateScrollToItem(idx) }
}
