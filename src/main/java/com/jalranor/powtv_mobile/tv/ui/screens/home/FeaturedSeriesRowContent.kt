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
    private val onHeroFocus: (HeroInfo, Boolean) -> Unit,
    private val onOpenSeries: (Int) -> Unit,
) : (LazyItemScope, Composer, Int) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
      sourceInformation(composer, "C1720@88672L40,1722@88812L14,1723@88875L32,1724@88938L901,1719@88625L1214:TvHomeScreen.kt#y1j0yi")
      // When the change mask reports no relevant change and the composer allows skipping, the row
      // is left as it was.
      if ((changed and 0x11) == 16 && composer.skipping) {
        composer.skipToGroupEnd()
        return
      }
      if (isTraceInProgress()) {
        traceEventStart(-497773235, changed, -1, "com.jalranor.powtv_mobile.tv.ui.screens.home.TvHomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TvHomeScreen.kt:1719)")
      }
      val title = stringResource(R.string.featured_series, composer, 0)
      val items = seriesDelegate.value
      composer.startReplaceGroup(-149668548)
      sourceInformation(composer, "CC(remember):TvHomeScreen.kt#9igjgp")
      // Cards are keyed by localId through a lambda that is stored once, because it captures
      // nothing that changes.
      var rememberedKey = composer.rememberedValue()
      if (rememberedKey === Composer.Empty) {
        val keyOf: (MatchedTmdbTv) -> Any = { matched -> matched.localId }
        composer.updateRememberedValue(keyOf)
        rememberedKey = keyOf
      }
      // This group's slot only ever holds the key lambda stored above, so the cast matches.
      val itemKey = rememberedKey as (MatchedTmdbTv) -> Any
      composer.endReplaceGroup()
      composer.startReplaceGroup(-149666514)
      sourceInformation(composer, "CC(remember):TvHomeScreen.kt#9igjgp")
      // Any change to the captured focus state, scope, list state, trailing offset or job holder
      // replaces the stored snap callback.
      val invalid = composer.changed(lastFocusedSectionDelegate) or composer.changed(sectionKeysDelegate) or composer.changedInstance(scope) or composer.changed(listState) or composer.changed(rowTrailingPx) or composer.changedInstance(snapJob)
      var rememberedSnap = composer.rememberedValue()
      if (invalid || rememberedSnap === Composer.Empty) {
        // "featured_series" names this row for snapToRow; the trending row passes
        // "trending_series".
        val snap: () -> Unit = { snapToRow(scope, snapJob, userFocusedDelegate, lastFocusedSectionDelegate, sectionKeysDelegate, listState, rowTrailingPx, "featured_series") }
        composer.updateRememberedValue(snap)
        rememberedSnap = snap
      }
      val onSectionFocus = rememberedSnap as () -> Unit
      composer.endReplaceGroup()
      // The gap is 0.0f here, while the trending row uses 18.dp between cards.
      TvRow(title, items, null, itemKey, 0.0f, onSectionFocus, rememberComposableLambda(-1750610181, true, FeaturedSeriesItem(featuredSeriesFirstFocus, onHeroFocus, seriesDelegate, onOpenSeries), composer, 54), composer, 1575936, 20)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
}
