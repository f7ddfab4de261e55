/*
 * Wraps the movies grid in a full-size BoxWithConstraints and hands every value it was built with
 * to MoviesGridContent unchanged. It holds no state of its own. The State holders are not read
 * here, so their current values are only taken inside the grid. The list, favorite and progress
 * holders, the toggle callback and the view model all flow straight through to that one call.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbMovie

/**
 * The fields correspond one for one, and in the same order, to MoviesGridContent's parameters.
 * Only the hero list and the logo map are plain values. Everything else that changes over time
 * arrives as State, so it stays unread until the grid looks at it.
 */
internal class PullToRefreshContent(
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
    operator fun invoke(boxScope: BoxScope) {
        // MoviesGridContent gets this BoxWithConstraints scope rather than boxScope, which gives it
        // access to the measured size of the full box.
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // The arguments are positional, so their order must match MoviesGridContent's
            // constructor. Swapping two of the five State<List<PlaylistItem>> holders, such as
            // favorites and recentlyWatched, would still compile but would silently hand the grid
            // the wrong data.
            MoviesGridContent(
                gridState,
                heroList,
                movieLogos,
                navController,
                tmdbTrending,
                favoriteIds,
                playbackProgress,
                handleToggleFavorite,
                favorites,
                recentlyWatched,
                traktWatchlistItems,
                traktHistoryItems,
                recentIptv,
                categories,
                selectedCategory,
                viewModel,
                categoryRows
            ).invoke(this)
        }
    }
}
