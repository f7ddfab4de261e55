package com.jalranor.powtv_mobile.tv.ui.screens.home

import com.jalranor.powtv_mobile.ui.viewmodel.ContinueWatchingUi
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel

/**
 * Resumes the series represented by [ui]: plays its resolved resume target via
 * [onPlaySeries], or opens the series via [onOpenSeries] when no target is found.
 */
internal suspend fun resumeSeries(
    viewModel: HomeViewModel,
    ui: ContinueWatchingUi,
    onPlaySeries: (String, Int, String, Int) -> Unit,
    onOpenSeries: (Int) -> Unit,
) {
    // Play the resolved episode, or open the series when there is no resume target.
    val target = viewModel.resolveSeriesResumeTarget(ui)
    // A null target means there is nothing to resume, so the series opens instead. Playing passes
    // the URL, the item's localId, then the series and episode ids.
    if (target != null) {
        onPlaySeries(target.url, ui.item.localId, target.seriesId, target.episodeId)
    } else {
        onOpenSeries(ui.item.localId)
    }
}
