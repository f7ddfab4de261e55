/*
 * Renders one featured series card: a series poster inside a focus wrapper that reports the
 * series' hero info.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbTv

internal class FeaturedSeriesItem(
    private val firstFocus: FocusRequester,
    private val onHeroFocus: (HeroInfo?, Boolean) -> Unit,
    private val seriesDelegate: State<List<MatchedTmdbTv>>,
    private val onOpenSeries: (Int) -> Unit,
) {

    @Composable
    operator fun invoke(item: MatchedTmdbTv) {
      // Only the card whose item is at index 0 of the current list gets firstFocus; indexOf
      // searches the list on each call.
      RowCardWrapper(if (seriesDelegate.value.indexOf(item) == 0) firstFocus else null, item.toHero(), onHeroFocus) {
        SeriesPosterItem(item, onOpenSeries)()
      }
    }
}
