/*
 * Draws one card of the trending-series row as a landscape card, reporting its hero info through
 * onHeroFocus and opening the series by playlist localId on click. The card's position is looked
 * up in the full trending list to decide whether it carries the first-focus requester.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp

import com.jalranor.powtv_mobile.data.network.ServiceUrls
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbTv

/**
 * Per-item content of the trending-series [TvRow].
 */
internal class TrendingSeriesRow(
    private val trendingSeriesFirstFocus: FocusRequester,
    private val onHeroFocus: (HeroInfo?, Boolean) -> Unit,
    private val tmdbTrendingSeries: State<List<MatchedTmdbTv>>,
    private val landscapeCardWidth: Dp,
    private val onOpenSeries: (Int) -> Unit,
) : @Composable ((MatchedTmdbTv) -> Unit) {
    @Composable
    override fun invoke(matched: (MatchedTmdbTv)) {
            val trendingSeriesItem = matched
            val i = tmdbTrendingSeries.value.indexOf(trendingSeriesItem)
            // Only index 0 gets the requester; an item missing from the list gives -1 and no
            // requester.
            val fr = if (i == 0) trendingSeriesFirstFocus else null
            RowCardWrapper(fr, trendingSeriesItem.toHero(), onHeroFocus) {
                // The image uses the w780 backdrop, or the w500 poster if there is none. A rating
                // of 7.46 with "2019-05-02" gives "★ 7.5  ·  2019", while a zero rating with no
                // date gives a null subtitle.
                TvLandscapeCard(
                    title = trendingSeriesItem.tmdbTv.name ?: trendingSeriesItem.playlistItem.name,
                    imageUrl = trendingSeriesItem.tmdbTv.backdropPath?.let { ServiceUrls.tmdbImage("w780", it) }
                        ?: ServiceUrls.tmdbImage("w500", trendingSeriesItem.tmdbTv.posterPath),
                    width = landscapeCardWidth,
                    subtitle = listOfNotNull(
                        trendingSeriesItem.tmdbTv.voteAverage?.takeIf { it > 0 }?.let { "★ %.1f".format(it) },
                        trendingSeriesItem.tmdbTv.firstAirDate?.take(4)?.takeIf { it.isNotBlank() },
                    ).joinToString("  ·  ").ifBlank { null },
                    onClick = { onOpenSeries(trendingSeriesItem.playlistItem.localId) },
                )
            }
    }
}
