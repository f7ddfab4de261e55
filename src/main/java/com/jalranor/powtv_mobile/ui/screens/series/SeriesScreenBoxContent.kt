/*
 * Forwards the series screen's grid scroll state, hero list, state holders, view model and
 * favorite callback, unchanged and by name, into SeriesScreenLazyGridContent, which it places
 * inside a full-size BoxWithConstraints. The caller builds this object and then calls invoke from
 * inside its pull-to-refresh box. The State holders are passed on as State objects, not as their
 * current values, and this class never reads them, so any reading happens further down in the grid
 * content. The class holds no state of its own.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbTv

import androidx.navigation.NavController

/** Content of the pull-to-refresh box on the series screen. */
internal class SeriesScreenBoxContent(
    private val gridState: LazyGridState,
    private val heroList: List<MatchedTmdbTv>,
    private val tvLogos: State<Map<Int, String?>>,
    private val navController: NavController,
    private val tmdbTrending: State<List<MatchedTmdbTv>>,
    private val favoriteIds: State<Set<Int>>,
    private val playbackProgress: State<Map<Int, Float>>,
    private val handleToggleFavorite: (Int, Boolean) -> Unit,
    private val favorites: State<List<PlaylistItem>>,
    private val recentlyWatched: State<List<PlaylistItem>>,
    private val traktWatchlistItems: State<List<PlaylistItem>>,
    private val traktHistoryItems: State<List<PlaylistItem>>,
    private val tmdbRecentlyAdded: State<List<MatchedTmdbTv>>,
    private val categories: State<List<String>>,
    private val selectedCategory: State<String>,
    private val viewModel: SeriesViewModel,
    private val categoryRows: State<List<SeriesViewModel.CategoryRowUi>>,
    private val recentIptv: State<List<PlaylistItem>>

) {
    /**
     * Being composable, invoke must be called during composition from within a box that supplies
     * the BoxScope.
     */
    @Composable
    fun invoke(it: BoxScope) {
        // Fills the whole area of the caller's box, so the grid is measured against the full
        // refresh box rather than wrapping its content.
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                // The caller owns gridState, so this content creates no scroll state of its own,
                // and the caller keeps control of the scroll position.
                SeriesScreenLazyGridContent(
                    gridState = gridState,
                    heroList = heroList,
                    tvLogos = tvLogos,
                    navController = navController,
                    tmdbTrending = tmdbTrending,
                    favoriteIds = favoriteIds,
                    playbackProgress = playbackProgress,
                    handleToggleFavorite = handleToggleFavorite,
                    favorites = favorites,
                    recentlyWatched = recentlyWatched,
                    traktWatchlistItems = traktWatchlistItems,
                    traktHistoryItems = traktHistoryItems,
                    tmdbRecentlyAdded = tmdbRecentlyAdded,
                    categories = categories,
                    selectedCategory = selectedCategory,
                    viewModel = viewModel,
                    categoryRows = categoryRows,
                    recentIptv = recentIptv
                )
            }
    }
}
