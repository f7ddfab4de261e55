/*
 * Builds the recently added series row by passing the current values of three State holders to
 * TmdbNormalRow. A card click opens the details screen for that series' localId with the
 * series_recent origin. Favorite toggles go to handleToggleFavorite unchanged.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbTv
import com.jalranor.powtv_mobile.ui.navigation.Screen

/**
 * Reading each State's value during composition makes the row recompose when the recent list,
 * favorites or progress change.
 */
@Composable
fun LazyGridItemScope.RecentSeriesSection(
    posterWidth: Dp,
    posterHeight: Dp,
    navController: NavController,
    handleToggleFavorite: (Int, Boolean) -> Unit,
    tmdbRecentlyAdded: State<List<MatchedTmdbTv>>,
    favoriteIds: State<Set<Int>>,
    playbackProgress: State<Map<Int, Float>>
) = TmdbNormalRow(
    stringResource(R.string.recent_series),
    tmdbRecentlyAdded.value,
    favoriteIds.value,
    playbackProgress.value,
    posterWidth,
    posterHeight,
    "series_recent",
    { tmdbTv: MatchedTmdbTv ->
        navController.navigate(
            Screen.Details.createRoute(tmdbTv.localId.toString(), "SERIES", "series_recent")
        )
    },
    { itemId: Int, favorite: Boolean -> handleToggleFavorite(itemId, favorite) }
)
