/*
 * Renders the favorites row of the series screen by feeding FavoritesSection the current favorites
 * list, the poster size and two callbacks. Tapping an item navigates to the details route, and
 * each favorite toggle is passed unchanged to the handler given at construction.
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
 * Keeps only constructor inputs; favorites is a State, so the list is read when the slot composes,
 * not when it is constructed.
 */
internal class FavoritesSlot(
    private val posterWidth: Dp,
    private val posterHeight: Dp,
    private val navController: NavController,
    private val handleToggleFavorite: (Int, Boolean) -> Unit,
    private val favorites: State<List<PlaylistItem>>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        FavoritesSection(
            stringResource(R.string.favorites),
            favorites.value,
            posterWidth,
            posterHeight,
            "series_favorites",
            { item: PlaylistItem ->
                navController.navigate(
                    Screen.Details.createRoute(
                        item.localId.toString(),
                        "SERIES",
                        "series_favorites"
                    )
                )
            },
            { id: Int, fav: Boolean -> handleToggleFavorite(id, fav) }
        )
    }
}
