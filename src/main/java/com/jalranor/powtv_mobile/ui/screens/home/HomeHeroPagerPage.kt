/*
 * Renders one hero slide per pager page by taking the list entry at that page index and mapping it
 * to HeroSlide arguments according to its runtime type. TMDB-matched movies and series get a TMDB
 * backdrop, a logo looked up by TMDB id, a badge and a remembered open callback. Raw playlist
 * entries get only their name and artwork, with a no-op click.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.network.ServiceUrls
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbMovie
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbTv

/** The hero banner HorizontalPager: renders one page (hero slide) of the current page list. */
internal class HomeHeroPagerPage(
    private val pagerState: PagerState,
    private val items: List<Any>,
    private val movieLogos: Map<Int, String?>,
    private val onOpenMovie: (MatchedTmdbMovie) -> Unit,
    private val seriesLogos: Map<Int, String?>,
    private val onOpenSeries: (MatchedTmdbTv) -> Unit,
) {

    @Composable
    fun invoke(scope: PagerScope, page: Int) {
        // Signed distance of this page from the pager's current position. For example, with
        // currentPage 3, a fraction of 0.25 and page 4, the result is -0.75. The value is passed
        // to HeroSlide unchanged.
        val offset = (pagerState.currentPage - page) + pagerState.currentPageOffsetFraction
        // getOrNull keeps an out-of-range page index from throwing. A null entry, or any other
        // type, falls to the else branch and draws nothing.
        when (val item = items.getOrNull(page)) {
            is MatchedTmdbMovie -> HeroSlide(
                item.tmdb.title ?: item.playlistItem.name,
                item.tmdb.backdropPath?.let { ServiceUrls.tmdbImage("w1280", it) },
                movieLogos[item.tmdb.id],
                stringResource(R.string.hero_badge_movie),
                item.tmdb.overview,
                offset,
                remember(onOpenMovie, item) { { onOpenMovie(item) } },
            )
            is MatchedTmdbTv -> HeroSlide(
                item.tmdb.name ?: item.playlistItem.name,
                item.tmdb.backdropPath?.let { ServiceUrls.tmdbImage("w1280", it) },
                seriesLogos[item.tmdb.id],
                stringResource(R.string.hero_badge_series),
                item.tmdb.overview,
                offset,
                remember(onOpenSeries, item) { { onOpenSeries(item) } },
            )
            is PlaylistItem -> HeroSlide(
                item.name,
                item.backdropUrl ?: item.logoUrl,
                null,
                null,
                null,
                offset,
                remember { {} },
            )
            else -> Unit
        }
    }
}
