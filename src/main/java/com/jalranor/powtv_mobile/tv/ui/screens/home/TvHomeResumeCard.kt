/*
 * Shows one resume-watching entry as a landscape card and turns a click into playback. The card's
 * title, image and progress come straight from the TraktResumeUi. A click launches a coroutine in
 * the given scope that asks the view model to resolve playback. It then plays an episode or a
 * movie, or, when nothing resolves, opens the series or movie details screen instead.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp

import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Trakt Resume Watching card — backdrop + progress bar, deep-plays the resolved VOD. */
class TvHomeResumeCard(
    private val ui: HomeViewModel.TraktResumeUi,
    private val landscapeCardWidth: Dp,
    private val scope: CoroutineScope,
    private val viewModel: HomeViewModel,
    private val onPlaySeries: (url: String, localId: Int, seriesId: String, episodeId: Int) -> Unit,
    private val onPlayMovie: (url: String, localId: Int) -> Unit,
    private val onOpenSeries: (localId: Int) -> Unit,
    private val onOpenMovie: (localId: Int) -> Unit,
) {

    @Composable operator fun invoke() {
        val title = ui.item.name
        // A blank backdrop URL counts as missing and falls back to the logo. If both are null or
        // blank, the card gets a null image.
        val backdrop = ui.item.backdropUrl?.takeIf { it.isNotBlank() }
            ?: ui.item.logoUrl?.takeIf { it.isNotBlank() }
        // Progress arrives as a percentage: 42 becomes 0.42f, while 0 or below becomes null, so no
        // progress value is passed to the card.
        val progress = (ui.progress / 100.0).toFloat().takeIf { it > 0f }
        // Keyed on every value the lambda captures, so a new click handler is built only when one
        // of them changes.
        val onClick: () -> Unit = remember(scope, viewModel, ui, onPlaySeries, onPlayMovie, onOpenSeries, onOpenMovie) {
            {
                scope.launch {
                    // Resolution is a suspending call, which is why the click handler launches a
                    // coroutine instead of calling it directly.
                    val playback = viewModel.resolveResumePlayback(ui)
                    if (playback != null) {
                        // Episode playback needs both ids. If either is null, the resolved URL is
                        // played as a movie.
                        if (playback.seriesId != null && playback.episodeId != null) {
                            onPlaySeries(playback.url, playback.localId, playback.seriesId!!, playback.episodeId!!)
                        } else {
                            onPlayMovie(playback.url, playback.localId)
                        }
                    } else {
                        // No playback resolved, so the item's own stream type picks between the
                        // series and movie details screens.
                        if (ui.item.streamType == StreamType.SERIES) onOpenSeries(ui.item.localId)
                        else onOpenMovie(ui.item.localId)
                    }
                }
            }
        }
        TvLandscapeCard(
            title = title,
            imageUrl = backdrop,
            width = landscapeCardWidth,
            progress = progress,
            onClick = onClick,
        )
    }
}
