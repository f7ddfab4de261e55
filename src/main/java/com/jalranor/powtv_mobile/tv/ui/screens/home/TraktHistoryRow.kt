/*
 * Draws the Trakt history row for one lazy list item, using the same snap-on-focus wiring as the
 * other home rows under the section key "trakt_history". Each history item is wrapped in
 * RowCardWrapper, which gets the item's hero info from toHero. Only the first card gets the row's
 * first-focus requester. Each card is a portrait TvPosterCard whose click opens a series or movie
 * screen by the item's stream type.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.tv.ui.components.TvPosterCard
import kotlinx.coroutines.Job

/** Trakt history row of [TvHomeScreen]; holds the state and callbacks the row uses. */
internal class TraktHistoryRow(
    private val lastFocusedSection: MutableState<String>,
    private val sectionKeys: androidx.compose.runtime.State<List<String>>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val listState: androidx.compose.foundation.lazy.LazyListState,
    private val rowTrailingPx: Int,
    private val snapJob: java.util.concurrent.atomic.AtomicReference<Job?>,
    private val traktHistory: androidx.compose.runtime.State<List<PlaylistItem>>,
    private val userFocused: MutableState<Boolean>,
    private val traktHistoryFirstFocus: FocusRequester,
    private val onHeroFocus: (HeroInfo?, Boolean) -> Unit,
    private val onOpenSeries: (Int) -> Unit,
    private val onOpenMovie: (Int) -> Unit,
) {
    /**
     * Called from inside a lazy list item; reads traktHistory.value, so it recomposes when the
     * history list changes.
     */
    @Composable
    operator fun invoke(itemScope: androidx.compose.foundation.lazy.LazyItemScope) {
        // The snap callback is remembered on the shared scroll inputs so focus changes within the
        // row do not rebuild it.
        val onSnap =
            remember(
                lastFocusedSection,
                sectionKeys,
                scope,
                listState,
                rowTrailingPx,
                snapJob,
            ) {
                { snapToRow(scope, snapJob, userFocused, lastFocusedSection, sectionKeys, listState, rowTrailingPx, "trakt_history") }
            }
        // TvRow is called with the lazy item's scope as its receiver.
        with(itemScope) {
            // The first-focus check uses indexOf, which scans the list for the first equal item,
            // so only an item equal to position 0 receives traktHistoryFirstFocus.
            TvRow(
                title = stringResource(R.string.trakt_history),
                items = traktHistory.value,
                onFocused = onSnap,
                key = { it.localId },
            ) { item ->
                RowCardWrapper(
                    focusRequester = if (traktHistory.value.indexOf(item) == 0) traktHistoryFirstFocus else null,
                    heroInfo = item.toHero(),
                    onHeroFocus = onHeroFocus,
                ) {
                    // The click lambda is remembered per item and per navigation callback, so it
                    // is rebuilt only when one of these changes.
                    val onClick =
                        remember(item, onOpenSeries, onOpenMovie) {
                            {
                                // Only SERIES goes to the series screen; every other stream type
                                // falls through to the movie screen.
                                if (item.streamType ==
                                    StreamType.SERIES
                                ) {
                                    // For example, a SERIES item with localId 42 calls
                                    // onOpenSeries(42).
                                    onOpenSeries(item.localId)
                                } else {
                                    // Any non-series item, for example a movie with localId 7,
                                    // calls onOpenMovie(7).
                                    onOpenMovie(item.localId)
                                }
                            }
                        }
                    // History cards use the portrait PortraitCardWidth and pass tmdbId through to
                    // the poster card.
                    TvPosterCard(
                        title = item.name,
                        imageUrl = item.logoUrl,
                        modifier = Modifier.width(PortraitCardWidth),
                        tmdbId = item.tmdbId,
                        onClick = onClick,
                    )
                }
            }
        }
    }
}
