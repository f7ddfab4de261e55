/*
 * Builds the recent series row of the home screen as a TvRow with one portrait poster card per
 * series. Focusing the row calls snapToRow with the section key "recent_series", along with the
 * shared coroutine scope, snap job reference, focus flags, section keys, list state and trailing
 * pixel offset. Each card passes its toHero result to onHeroFocus through RowCardWrapper and opens
 * its series by localId when clicked.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.tv.ui.components.TvPosterCard

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** The recent series row; each card opens its series when clicked. */
internal class RecentSeriesItem(
    private val lastFocusedSection: MutableState<String>,
    private val sectionKeys: State<List<String>>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val rowTrailingPx: Int,
    private val snapJob: AtomicReference<Job?>,
    private val recentSeries: State<List<PlaylistItem>>,
    private val userFocused: MutableState<Boolean>,
    private val recentSeriesFirstFocus: FocusRequester,
    private val onHeroFocus: (HeroInfo?, Boolean) -> Unit,
    private val onOpenSeries: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Cards are identified by localId rather than by their position in recentSeries.
        TvRow(
            title = stringResource(R.string.recent_series),
            items = recentSeries.value,
            key = { it.localId },
            onFocused = {
                snapToRow(scope, snapJob, userFocused, lastFocusedSection, sectionKeys, listState, rowTrailingPx, "recent_series")
            },
        ) { item ->
            RowCardWrapper(
                focusRequester = if (recentSeries.value.indexOf(item) == 0) recentSeriesFirstFocus else null,
                heroInfo = item.toHero(),
                onHeroFocus = onHeroFocus,
            ) {
                // Only the item at index 0 of recentSeries gets recentSeriesFirstFocus, and the
                // card width comes from PortraitCardWidth rather than from a constructor value.
                TvPosterCard(
                    title = item.name,
                    imageUrl = item.logoUrl,
                    onClick = { onOpenSeries(item.localId) },
                    modifier = Modifier.width(PortraitCardWidth),
                )
            }
        }
    }
}
