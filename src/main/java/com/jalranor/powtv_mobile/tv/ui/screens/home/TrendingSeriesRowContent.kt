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
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbTv
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** Trending series carousel. */
internal class TrendingSeriesRowContent(
    private val lastFocusedSectionDelegate: MutableState<String>,
    private val sectionKeysDelegate: State<List<String>>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val rowTrailingPx: Int,
    private val snapJob: AtomicReference<Job?>,
    private val trendingSeriesDelegate: State<List<MatchedTmdbTv>>,
    private val userFocusedDelegate: MutableState<Boolean>,
    private val trendingSeriesFirstFocus: FocusRequester,
    private val onHeroFocus: (HeroInfo?, Boolean) -> Unit,
    private val landscapeCardWidth: Dp,
    private val onOpenSeries: (Int) -> Unit,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
      val title = stringResource(R.string.trending_series)
      val items = trendingSeriesDelegate.value
      // The key lambda has no inputs, so it is stored once and TvRow receives the same instance on
      // every recomposition. Cards are keyed by localId, so a card keeps its identity when the
      // list reorders.
      val itemKey = remember { { matched: MatchedTmdbTv -> matched.localId } }
      val cardGap = 18.dp
      // The snap callback is rebuilt whenever one of these captured inputs changes; otherwise the
      // stored one is reused. "trending_series" is the section name this row hands to snapToRow;
      // the featured row uses "featured_series".
      val onSectionFocus = remember(lastFocusedSectionDelegate, sectionKeysDelegate, scope, listState, rowTrailingPx, snapJob) {
        { snapToRow(scope, snapJob, userFocusedDelegate, lastFocusedSectionDelegate, sectionKeysDelegate, listState, rowTrailingPx, "trending_series") }
      }
      // This row spaces its landscape cards 18.dp apart, where the featured row keeps the default.
      val item = TrendingSeriesRow(trendingSeriesFirstFocus, onHeroFocus, trendingSeriesDelegate, landscapeCardWidth, onOpenSeries)
      TvRow(title = title, items = items, key = itemKey, spacing = cardGap, onFocused = onSectionFocus) { item(it) }
    }
}
