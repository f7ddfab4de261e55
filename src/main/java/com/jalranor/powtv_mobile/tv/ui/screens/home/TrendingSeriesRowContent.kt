package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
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
    private val onHeroFocus: (HeroInfo, Boolean) -> Unit,
    private val landscapeCardWidth: Dp,
    private val onOpenSeries: (Int) -> Unit,
) : (LazyItemScope, Composer, Int) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
      sourceInformation(composer, "C1684@86359L40,1686@86499L14,1688@86615L32,1689@86678L1468,1683@86312L1834:TvHomeScreen.kt#y1j0yi")
      // When the change mask reports no relevant change and the composer allows skipping, the
      // previous output is kept and nothing below runs.
      if ((changed and 0x11) == 16 && composer.skipping) {
        composer.skipToGroupEnd()
        return
      }
      if (isTraceInProgress()) {
        traceEventStart(1206857612, changed, -1, "com.jalranor.powtv_mobile.tv.ui.screens.home.TvHomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TvHomeScreen.kt:1683)")
      }
      val title = stringResource(R.string.trending_series, composer, 0)
      val items = trendingSeriesDelegate.value
      composer.startReplaceGroup(-149742564)
      sourceInformation(composer, "CC(remember):TvHomeScreen.kt#9igjgp")
      // The key lambda has no inputs, so it is stored once and TvRow receives the same instance on
      // every recomposition.
      var rememberedKey = composer.rememberedValue()
      if (rememberedKey === Composer.Empty) {
        // Cards are keyed by localId, so a card keeps its identity when the list reorders.
        val keyOf: (MatchedTmdbTv) -> Any = { matched -> matched.localId }
        composer.updateRememberedValue(keyOf)
        rememberedKey = keyOf
      }
      // This group's slot only ever holds the lambda stored above, so the cast matches.
      val itemKey = rememberedKey as (MatchedTmdbTv) -> Any
      composer.endReplaceGroup()
      val cardGap = 18.dp
      composer.startReplaceGroup(-149738834)
      sourceInformation(composer, "CC(remember):TvHomeScreen.kt#9igjgp")
      // The snap callback is rebuilt whenever one of these captured inputs changes; otherwise the
      // stored one is reused.
      val invalid = composer.changed(lastFocusedSectionDelegate) or composer.changed(sectionKeysDelegate) or composer.changedInstance(scope) or composer.changed(listState) or composer.changed(rowTrailingPx) or composer.changedInstance(snapJob)
      var rememberedSnap = composer.rememberedValue()
      if (invalid || rememberedSnap === Composer.Empty) {
        // "trending_series" is the section name this row hands to snapToRow; the featured row uses
        // "featured_series".
        val snap: () -> Unit = { snapToRow(scope, snapJob, userFocusedDelegate, lastFocusedSectionDelegate, sectionKeysDelegate, listState, rowTrailingPx, "trending_series") }
        composer.updateRememberedValue(snap)
        rememberedSnap = snap
      }
      val onSectionFocus = rememberedSnap as () -> Unit
      composer.endReplaceGroup()
      // This row spaces cards 18.dp apart, where the featured row passes 0.0f.
      TvRow(title, items, null, itemKey, cardGap, onSectionFocus, rememberComposableLambda(-45979334, true, TrendingSeriesRowItem(trendingSeriesFirstFocus, onHeroFocus, trendingSeriesDelegate, landscapeCardWidth, onOpenSeries), composer, 54), composer, 1600512, 4)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
}
