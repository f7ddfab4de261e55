package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.focus.FocusRequester
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbTv

/**
 * This is the featured row's card, and it shows the same SeriesPosterItem content as the trending
 * row.
 */
internal class FeaturedSeriesItem(
    private val firstFocus: FocusRequester,
    private val onHeroFocus: (HeroInfo, Boolean) -> Unit,
    private val seriesDelegate: State<List<MatchedTmdbTv>>,
    private val onOpenSeries: (Int) -> Unit,
) : (MatchedTmdbTv, Composer, Int) -> Unit {

    override fun invoke(item: MatchedTmdbTv, composer: Composer, changed: Int) {
      // There is no skip check here, so the card wrapper recomposes on every call.
      sourceInformation(composer, "C1729@89287L522,1725@88983L826:TvHomeScreen.kt#y1j0yi")
      if (isTraceInProgress()) {
        traceEventStart(-1750610181, changed, -1, "com.jalranor.powtv_mobile.tv.ui.screens.home.TvHomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TvHomeScreen.kt:1725)")
      }
      // Only the item at index 0 gets firstFocus; indexOf is linear per card and gives -1 on an
      // empty list.
      RowCardWrapper(if (seriesDelegate.value.indexOf(item) == 0) firstFocus else null, item.toHero(), onHeroFocus, rememberComposableLambda(208977012, true, SeriesPosterItem(item, onOpenSeries), composer, 54), composer, 3456)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
}
