/*
 * Renders the Trakt watchlist as a favorites section inside one lazy grid item. Clicking an entry
 * opens the details screen for that movie. Toggling a favorite passes the index and flag unchanged
 * to handleToggleFavorite.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.navigation.Screen

internal class TraktWatchlistContent(
    private val posterWidth: Dp,
    private val posterHeight: Dp,
    private val navController: NavController,
    private val handleToggleFavorite: (Int, Boolean) -> Unit,
    private val traktWatchlistItems: State<List<PlaylistItem>>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        val title = stringResource(R.string.trakt_my_list)
        // Reading value during composition subscribes this item to the State, so a new list
        // triggers recomposition.
        val items = traktWatchlistItems.value
        
        // Remembered per navController, so FavoritesSection gets the same click lambda across
        // recompositions unless the controller changes.
        val onItemClick: (PlaylistItem) -> Unit = remember(navController) { 
            { openDetails(navController, it) }
        }
        // Likewise kept stable until handleToggleFavorite itself changes.
        val onToggleFavorite: (Int, Boolean) -> Unit = remember(handleToggleFavorite) { 
            { index, isFav -> 
                toggleFavoriteAction(handleToggleFavorite, index, isFav) 
            }
        }

        FavoritesSection(
            title = title,
            items = items,
            posterWidth = posterWidth,
            posterHeight = posterHeight,
            sectionId = "movie_trakt_list",
            onItemClick = onItemClick,
            onToggleFavorite = onToggleFavorite
        )
    }

    companion object {
        private fun openDetails(navController: NavController, it: PlaylistItem) {
            // The route carries localId as a string, the media type "MOVIE" and the same
            // "movie_trakt_list" id given to FavoritesSection as sectionId.
            navController.navigate(Screen.Details.createRoute(it.localId.toString(), "MOVIE", "movie_trakt_list"))
        }

        private fun toggleFavoriteAction(handleToggleFavorite: (Int, Boolean) -> Unit, index: Int, isFav: Boolean) {
            handleToggleFavorite(index, isFav)
        }
    }
}
