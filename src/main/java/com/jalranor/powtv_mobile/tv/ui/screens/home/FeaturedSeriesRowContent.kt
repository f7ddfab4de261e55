package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbTv
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** Featured series row. */
internal class FeaturedSeriesRowContent(
    private val lastFocusedSectionDelegate: MutableState<String>,
    private val sectionKeysDelegate: State<List<String>>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val rowTrailingPx: Int,
    private val snapJob: AtomicReference<Job?>,
    private val seriesDelegate: State<List<MatchedTmdbTv>>,
    private val userFocusedDelegate: MutableState<Boolean>,
    private val featuredSeriesFirstFocus: FocusRequester,
    private val onHeroFocus: (HeroInfo?, Boolean) -> Unit,
    private val onOpenSeries: (Int) -> Unit,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
      val title = stringResource(R.string.featured_series)
      val items = seriesDelegate.value
      // Cards are keyed by localId through a lambda that is stored once, because it captures
      // nothing that changes.
      val itemKey = remember { { matched: MatchedTmdbTv -> matched.localId } }
      // Any change to the captured focus state, scope, list state, trailing offset or job holder
      // replaces the stored snap callback. "featured_series" names this row for snapToRow; the
      // trending row passes "trending_series".
      val onSectionFocus = remember(lastFocusedSectionDelegate, sectionKeysDelegate, scope, listState, rowTrailingPx, snapJob) {
        { snapToRow(scope, snapJob, userFocusedDelegate, lastFocusedSectionDelegate, sectionKeysDelegate, listState, rowTrailingPx, "featured_series") }
      }
      // The default gap, while the trending row uses 18.dp between cards.
      val item = FeaturedSeriesItem(featuredSeriesFirstFocus, onHeroFocus, seriesDelegate, onOpenSeries)
      TvRow(title = title, items = items, key = itemKey, onFocused = onSectionFocus) { item(it) }
    }
}
