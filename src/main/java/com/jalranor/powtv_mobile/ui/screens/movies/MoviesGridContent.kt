/*
 * Builds the movies screen as one vertical lazy grid whose entries all span the full row, so the
 * grid behaves as a stacked list of sections: hero carousel, trending, favorites, recently
 * watched, optional Trakt watchlist and history, recently added IPTV, category chips and one
 * carousel per category row. Hero and poster sizes are picked from the available width. Data comes
 * in as Compose State holders, read either while the grid content is built or inside an item's
 * composable. Item clicks navigate through navController to Screen.Details routes tagged with a
 * section id.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbMovie
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.theme.Dimens

/**
 * Holds the states and callbacks for one screen; invoke must run inside a BoxWithConstraints
 * because it reads maxWidth from that scope.
 */
internal class MoviesGridContent(
    private val gridState: LazyGridState,
    private val heroList: List<MatchedTmdbMovie>,
    private val movieLogos: SnapshotStateMap<Int, String?>,
    private val navController: NavController,
    private val tmdbTrending: State<List<MatchedTmdbMovie>>,
    private val favoriteIds: State<Set<Int>>,
    private val playbackProgress: State<Map<Int, Float>>,
    private val handleToggleFavorite: (Int, Boolean) -> Unit,
    private val favorites: State<List<PlaylistItem>>,
    private val recentlyWatched: State<List<PlaylistItem>>,
    private val traktWatchlistItems: State<List<PlaylistItem>>,
    private val traktHistoryItems: State<List<PlaylistItem>>,
    private val recentIptv: State<List<PlaylistItem>>,
    private val categories: State<List<String>>,
    private val selectedCategory: State<String>,
    private val viewModel: MoviesViewModel,
    private val categoryRows: State<List<MoviesViewModel.CategoryRowUi>>
) {
    @Composable
    operator fun invoke(it: BoxWithConstraintsScope) {
        // The comparison is strict, so a width of exactly 600dp still gets mobile sizes, while
        // 601dp gets tablet sizes.
        val isTablet = it.maxWidth > 600.dp
        val heroHeight = if (isTablet) Dimens.heroHeightTablet else Dimens.heroHeightMobile
        val posterWidth = if (isTablet) Dimens.posterWidthTablet else Dimens.posterWidthMobile
        val posterHeight = if (isTablet) Dimens.posterHeightTablet else Dimens.posterHeightMobile
        // Adaptive columns use posterWidth, but because every item spans maxLineSpan each section
        // still fills the whole width; the 16dp spacing therefore only separates sections
        // vertically.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = posterWidth),
            modifier = Modifier
                .fillMaxSize(),
            state = gridState,
            contentPadding = PaddingValues(bottom = 120.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item(
                span = { GridItemSpan(maxLineSpan) }
            ) {
                // Each section object is built and then called at once with this item scope, so it
                // is recreated whenever the item recomposes.
                HeroCarouselItem(heroList, movieLogos, heroHeight, navController)(this)
            }
            item(
                span = { GridItemSpan(maxLineSpan) }
            ) {
                RankedTrendingItem(
                    posterWidth, posterHeight, navController, handleToggleFavorite, tmdbTrending, favoriteIds, playbackProgress,
                )(this)
            }
            item(
                span = { GridItemSpan(maxLineSpan) }
            ) {
                FavoritesGridItem(posterWidth, posterHeight, navController, handleToggleFavorite, favorites)(this)
            }
            item(
                span = { GridItemSpan(maxLineSpan) }
            ) {
                RecentGridItem(posterWidth, posterHeight, navController, handleToggleFavorite, recentlyWatched)(this)
            }
            // This check runs when the grid content is built, so an empty watchlist adds no item
            // and no 16dp spacing.
            if (traktWatchlistItems.value.isNotEmpty()) {
                item(span = {
                    GridItemSpan(maxLineSpan)
                }) {
                    TraktWatchlistContent(posterWidth, posterHeight, navController, handleToggleFavorite, traktWatchlistItems)(this)
                }
            }
            // As with the watchlist, the history row is left out of the grid entirely when it has
            // no items.
            if (traktHistoryItems.value.isNotEmpty()) {
                item(span = {
                    GridItemSpan(maxLineSpan)
                }) {
                    FavoritesSection(
                        title = stringResource(R.string.trakt_history),
                        items = traktHistoryItems.value,
                        posterWidth = posterWidth,
                        posterHeight = posterHeight,
                        sectionId = "movie_trakt_history",
                        onItemClick = { item ->
                            navController.navigate(
                                Screen.Details.createRoute(item.localId.toString(), "MOVIE", "movie_trakt_history")
                            )
                        },
                        onToggleFavorite = handleToggleFavorite
                    )
                }
            }
            item(
                span = { GridItemSpan(maxLineSpan) }
            ) {
                // Reading recentIptv and playbackProgress inside the item means changes to either
                // recompose only this row.
                IptvRecentRow(
                    stringResource(R.string.recently_added),
                    recentIptv.value,
                    playbackProgress.value,
                    posterWidth,
                    posterHeight,
                    "movie_recent_iptv",
                ) { item ->
                    navController.navigate(
                        Screen.Details.createRoute(item.localId.toString(), item.streamType.name, "movie_recent_iptv")
                    )
                }
            }
            item(
                span = { GridItemSpan(maxLineSpan) }
            ) {
                CategoryChipsRow(categories, selectedCategory, viewModel, navController)(this)
            }
            // The row count is read while the grid content is built, so adding or removing
            // category rows rebuilds the item list.
            items(
                count = categoryRows.value.size,
                key = { index ->
                    "${index}_${categoryRows.value[index].name}"
                },
                span = { GridItemSpan(maxLineSpan) }
            ) { index ->
                CategoryCarouselItems(posterWidth, posterHeight, navController, categoryRows, playbackProgress)(this, index)
            }
        }
    }
}
