package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbTv

/**
 * Renders one card of the trending series row, wrapping its poster so that focus updates the hero.
 */
internal class TrendingSeriesRowItem(
    private val firstFocus: FocusRequester,
    private val onHeroFocus: (HeroInfo, Boolean) -> Unit,
    private val seriesDelegate: State<List<MatchedTmdbTv>>,
    private val landscapeCardWidth: Dp,
    private val onOpenSeries: (Int) -> Unit,
) : (MatchedTmdbTv, Composer, Int) -> Unit {

    /**
     * indexOf scans the current list with equals on every call, and an empty list or a missing
     * item gives -1, which means no requester.
     */
    override fun invoke(item: MatchedTmdbTv, composer: Composer, changed: Int) {
      // Only the first card of the row receives the row's focus requester.
      RowCardWrapper(if (seriesDelegate.value.indexOf(item) == 0) firstFocus else null, item.toHero(), onHeroFocus, rememberComposableLambda(208977012, true, SeriesPosterItem(item, onOpenSeries), composer, 54), composer, 3456)
    }
}
