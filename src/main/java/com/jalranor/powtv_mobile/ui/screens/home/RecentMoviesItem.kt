/*
 * Shows the recent-movies carousel, reading the list from a Compose State so that the carousel
 * recomposes when the value changes. A poster tap navigates to the details route for that movie.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.navigation.Screen

/** Carousel of recent movies. */
internal class RecentMoviesItem(
    private val posterWidth: Dp,
    private val navController: NavController,
    private val recentMovies: State<List<PlaylistItem>>,
) {
    @Composable
    fun invoke() {
        // Keyed on navController, so the same lambda is kept across recompositions. The route
        // carries the item's localId as a string, the type MOVIE and the origin tag
        // home_downloads.
        val handleClick = remember(navController) {
            { item: PlaylistItem ->
                navController.navigate(
                    Screen.Details.createRoute(item.localId.toString(), "MOVIE", "home_downloads")
                )
            }
        }
        RecentMoviesSection(
            stringResource(R.string.recent_movies),
            recentMovies.value,
            posterWidth,
            handleClick,
        )
    }
}
