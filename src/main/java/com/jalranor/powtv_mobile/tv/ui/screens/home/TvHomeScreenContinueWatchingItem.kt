/*
 * Renders the resume-watching row of the TV home screen as landscape cards, one per
 * ContinueWatchingUi entry and keyed by its item's localId. Shared screen state and callbacks come
 * in as constructor fields, and invoke draws the row. Focusing the row calls snapToRow with the
 * "continue" key, and clicking a card routes by stream type to the movie, series or channel
 * callback.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.ContinueWatchingUi
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Holds the home screen's focus state, list state, coroutine scope, snap job reference and
 * navigation callbacks, so invoke only has to draw.
 */
internal class TvHomeScreenContinueWatchingItem(
    private val lastFocusedSection: MutableState<String>,
    private val sectionKeys: State<List<String>>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val rowTrailingPx: Int,
    private val snapJob: AtomicReference<Job?>,
    private val continueWatching: State<List<ContinueWatchingUi>>,
    private val userFocused: MutableState<Boolean>,
    private val continueWatchingFirstFocus: FocusRequester,
    private val onHeroFocus: (HeroInfo?, Boolean) -> Unit,
    private val landscapeCardWidth: Dp,
    private val onPlayMovie: (streamUrl: String, localId: Int) -> Unit,
    private val viewModel: HomeViewModel,
    private val onPlaySeries: (String, Int, String, Int) -> Unit,
    private val onOpenSeries: (Int) -> Unit,
    private val onPlayChannel: (streamUrl: String) -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
    // The focus lambda is remembered on the scope, list and snap inputs. Only the entry at index 0
    // of continueWatching gets continueWatchingFirstFocus as its focus requester.
    TvRow(
        title = stringResource(R.string.resume_watching),
        items = continueWatching.value,
        key = { it.item.localId },
        spacing = 18.dp,
        onFocused = remember(lastFocusedSection, sectionKeys, scope, listState, rowTrailingPx, snapJob) { { snapToRow(scope, snapJob, userFocused, lastFocusedSection, sectionKeys, listState, rowTrailingPx, "continue") } },
    ) { ui ->
        RowCardWrapper(
            focusRequester = if (continueWatching.value.indexOf(ui) == 0) continueWatchingFirstFocus else null,
            heroInfo = ui.item.toHero(),
            onHeroFocus = onHeroFocus,
        ) {
            val progress = ui.progress
            // The image is the backdrop URL unless it is null or blank, then the logo URL under
            // the same test, else null. Progress is position over duration only when durationMs is
            // positive, so 30000 of 120000 ms gives 0.25, and a zero duration gives null rather
            // than a division by zero.
            TvLandscapeCard(
                title = ui.item.name,
                imageUrl = ui.item.backdropUrl?.takeIf { it.isNotBlank() } ?: ui.item.logoUrl?.takeIf { it.isNotBlank() },
                width = landscapeCardWidth,
                progress = progress.takeIf { it.durationMs > 0 }?.let { it.positionMs.toFloat() / it.durationMs },
                onClick = remember(ui, onPlayMovie, scope, viewModel, onPlaySeries, onOpenSeries, onPlayChannel) { {
                    // Any stream type other than MOVIE or SERIES is played as a channel from its
                    // stream URL.
                    when (ui.item.streamType) {
                        StreamType.MOVIE -> onPlayMovie(ui.item.streamUrl, ui.item.localId)
                        // A series click runs resumeSeries in a coroutine on scope before one
                        // of the two series callbacks fires.
                        StreamType.SERIES -> scope.launch { resumeSeries(viewModel, ui, onPlaySeries, onOpenSeries) }
                        else -> onPlayChannel(ui.item.streamUrl)
                    }
                } },
            )
        }
    }
    }
}
