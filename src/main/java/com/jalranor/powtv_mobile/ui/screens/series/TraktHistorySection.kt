/*
 * Shows the Trakt history list by handing the current items of a State to FavoritesSection under
 * the trakt_history title. A card click opens the series details screen by localId with the
 * series_trakt_history origin. Favorite toggles go straight to handleToggleFavorite.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.navigation.Screen

/**
 * Reading traktHistoryItems.value here makes this section recompose whenever the history list
 * changes.
 */
@Composable
fun LazyGridItemScope.TraktHistorySection(
    posterWidth: Dp,
    posterHeight: Dp,
    navController: NavController,
    handleToggleFavorite: (Int, Boolean) -> Unit,
    traktHistoryItems: State<List<PlaylistItem>>
) = FavoritesSection(
    stringResource(R.string.trakt_history),
    traktHistoryItems.value,
    posterWidth,
    posterHeight,
    "series_trakt_history",
    { series: PlaylistItem ->
        navController.navigate(
            Screen.Details.createRoute(series.localId.toString(), "SERIES", "series_trakt_history")
        )
    },
    { itemId: Int, favorite: Boolean -> handleToggleFavorite(itemId, favorite) }
)
