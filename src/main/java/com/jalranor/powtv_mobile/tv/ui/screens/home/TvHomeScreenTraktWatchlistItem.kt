/*
 * Lays out the Trakt watchlist section as a TvRow of playlist items, titled from resources and
 * keyed by localId. Each card is delegated to TraktWatchlistItemContent. That call also receives
 * the whole list state, the first-focus requester, the hero callback, and separate open callbacks
 * for series and for movies. Focusing the row calls snapToRow with the "trakt_watchlist" key,
 * sharing the same scroll and snap state as the other home sections.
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
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.tv.R
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * The onFocused lambda's remember keys omit userFocused, so the first MutableState passed in stays
 * captured.
 */
@Composable
internal fun LazyItemScope.TvHomeScreenTraktWatchlistItem(
    traktWatchlist: State<List<PlaylistItem>>,
    lastFocusedSection: MutableState<String>,
    sectionKeys: State<List<String>>,
    scope: CoroutineScope,
    userFocused: MutableState<Boolean>,
    listState: LazyListState,
    rowTrailingPx: Int,
    snapJob: AtomicReference<Job?>,
    onHeroFocus: (HeroInfo?, Boolean) -> Unit,
    traktWatchlistFirstFocus: FocusRequester,
    onOpenSeries: (Int) -> Unit,
    onOpenMovie: (Int) -> Unit,
) {
    // No spacing is passed here, unlike the featured row's 18.dp, so TvRow's default spacing
    // applies.
    TvRow(
        title = stringResource(R.string.trakt_my_list),
        items = traktWatchlist.value,
        key = remember { { item: PlaylistItem -> item.localId } },
        onFocused = remember(lastFocusedSection, sectionKeys, scope, listState, rowTrailingPx, snapJob) {
            { snapToRow(scope, snapJob, userFocused, lastFocusedSection, sectionKeys, listState, rowTrailingPx, "trakt_watchlist") }
        },
        content = { item -> TraktWatchlistItemContent(item, traktWatchlist, traktWatchlistFirstFocus, onHeroFocus, onOpenSeries, onOpenMovie) },
    )
}
