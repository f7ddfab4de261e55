package com.jalranor.powtv_mobile.ui.screens.series

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.theme.Dimens

/**
 * LazyGrid content of SeriesScreen.
 * Contains: Hero, TMDb Trending, Favorites, Recently Watched, Watchlist, Trakt History,
 * TMDb Recently Added, Category tabs, Category rows, Recently IPTV.
 */
@Composable
internal fun BoxWithConstraintsScope.SeriesScreenLazyGridContent(
    gridState: androidx.compose.foundation.lazy.grid.LazyGridState,
    heroList: List<com.jalranor.powtv_mobile.ui.model.MatchedTmdbTv>,
    tvLogos: State<Map<Int, String?>>,
    navController: NavController,
    tmdbTrending: State<List<com.jalranor.powtv_mobile.ui.model.MatchedTmdbTv>>,
    favoriteIds: State<Set<Int>>,
    playbackProgress: State<Map<Int, Float>>,
    handleToggleFavorite: (Int, Boolean) -> Unit,
    favorites: State<List<PlaylistItem>>,
    recentlyWatched: State<List<PlaylistItem>>,
    traktWatchlistItems: State<List<PlaylistItem>>,
    traktHistoryItems: State<List<PlaylistItem>>,
    tmdbRecentlyAdded: State<List<com.jalranor.powtv_mobile.ui.model.MatchedTmdbTv>>,
    categories: State<List<String>>,
    selectedCategory: State<String>,
    viewModel: SeriesViewModel,
    categoryRows: State<List<SeriesViewModel.CategoryRowUi>>,
    recentIptv: State<List<PlaylistItem>>,
) {
    // The comparison is strict, so a width of exactly 600dp uses the mobile sizes. maxWidth is
    // this box's incoming constraint, not the screen width.
    val isTablet = maxWidth > 600.dp
    val heroHeight = if (isTablet) Dimens.heroHeightTablet else Dimens.heroHeightMobile
    val posterWidth = if (isTablet) Dimens.posterWidthTablet else Dimens.posterWidthMobile
    val posterHeight = if (isTablet) Dimens.posterHeightTablet else Dimens.posterHeightMobile

    // The grid keeps the semantics of its descendants, so accessibility services can reach the
    // row content below. Adaptive columns only decide how many cells maxLineSpan covers, because
    // every section spans the full line.
    // For example, 400dp of width with a 120dp minimum and 16dp spacing gives floor((400 + 16) /
    // (120 + 16)) = 3 columns. The 120dp bottom padding lets the last row scroll clear of that
    // space.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = posterWidth),
        modifier = Modifier
            .fillMaxSize(),
        state = gridState,
        contentPadding = PaddingValues(bottom = 120.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // ─── Hero Header ─────────────────────────────
        item(span = { GridItemSpan(maxLineSpan) }) {
            HeroItem(heroList, heroHeight, navController, tvLogos)(this)
        }

        // ─── TMDb Trending ────────────────────────────
        item(span = { GridItemSpan(maxLineSpan) }) {
            // State values are read inside each item's lambda, so a change to one list recomposes
            // that item rather than the whole grid content.
            TrendingTmdbSlot(posterWidth, posterHeight, navController, handleToggleFavorite, tmdbTrending, favoriteIds, playbackProgress)(this)
        }

        // ─── Favorites ───────────────────────────────
        item(span = { GridItemSpan(maxLineSpan) }) {
            FavoritesSlot(posterWidth, posterHeight, navController, handleToggleFavorite, favorites)(this)
        }

        // ─── Recently Watched ────────────────────────
        item(span = { GridItemSpan(maxLineSpan) }) {
            RecentlyWatchedSlot(posterWidth, posterHeight, navController, recentlyWatched, playbackProgress)(this)
        }

        // ─── Trakt Watchlist ──────────────────────────
        if (traktWatchlistItems.value.isNotEmpty()) {
            // This row is only emitted when the list has items. The same applies to Trakt History,
            // while every other section is always emitted, even when its list is empty.
            item(span = { GridItemSpan(maxLineSpan) }) {
                TraktWatchlistSection(posterWidth, posterHeight, navController, handleToggleFavorite, traktWatchlistItems)
            }
        }

        // ─── Trakt History ────────────────────────────
        if (traktHistoryItems.value.isNotEmpty()) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                TraktHistorySection(posterWidth, posterHeight, navController, handleToggleFavorite, traktHistoryItems)
            }
        }

        // ─── TMDb Recently Added ──────────────────────
        item(span = { GridItemSpan(maxLineSpan) }) {
            RecentSeriesSection(posterWidth, posterHeight, navController, handleToggleFavorite, tmdbRecentlyAdded, favoriteIds, playbackProgress)
        }

        // ─── Category Tabs ────────────────────────────
        item(span = { GridItemSpan(maxLineSpan) }) {
            // The selection is stored in the view model before navigating, unlike the carousel
            // header click, which only navigates.
            CategoryChipsItem(categories, selectedCategory, viewModel, navController)(this)
        }

        // ─── Category Rows ────────────────────────────
        items(
            count = categoryRows.value.size,
            key = { index -> "${index}_${categoryRows.value[index].name}" },
            span = { GridItemSpan(maxLineSpan) },
        ) { rowIndex ->
            // Each index is prefixed to the key so that two rows with the same name still get
            // distinct keys, since duplicate lazy keys throw. This key changes when rows are
            // reordered, so per-row state does not follow a moved row. Clicking the header here
            // only navigates and leaves the view model's selected category unchanged.
            CategoryCarouselItem(posterWidth, posterHeight, navController, categoryRows, playbackProgress)(this, rowIndex)
        }

        // ─── Recently IPTV ────────────────────────────
        item(span = { GridItemSpan(maxLineSpan) }) {
            RecentIptvSlot(posterWidth, posterHeight, navController, recentIptv, playbackProgress)(this)
        }
    }
}
