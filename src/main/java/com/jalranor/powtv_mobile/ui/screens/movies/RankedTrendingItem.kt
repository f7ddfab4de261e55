/*
 * Shows trending TMDB-matched movies as a ranked row in one grid cell, with enlarged posters,
 * favourite toggles and navigation to details. The trending list, favourite ids and playback
 * progress are read from State during composition, so a change to any of them recomposes the row.
 * Favourite toggles are forwarded unchanged to the handler the caller supplied.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbMovie
import com.jalranor.powtv_mobile.ui.navigation.Screen

import androidx.navigation.NavController

/** Grid item showing the ranked row of trending movies. */
internal class RankedTrendingItem(
    private val posterWidth: Dp,
    private val posterHeight: Dp,
    private val navController: NavController,
    private val handleToggleFavorite: (Int, Boolean) -> Unit,
    private val tmdbTrending: State<List<MatchedTmdbMovie>>,
    private val favoriteIds: State<Set<Int>>,
    private val playbackProgress: State<Map<Int, Float>>,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
    ) {
        // Posters grow by 40dp in each dimension over the shared size, so 120×180 becomes 160×220.
        // A click builds a details route from the movie's localId with type "MOVIE" and source
        // "movie_trending", so localId 7 gives createRoute("7", "MOVIE", "movie_trending"). The
        // favourite wrapper is remembered per handler and passes the id and current favourite flag
        // straight through.
        RankedTmdbRow(
            title = stringResource(R.string.trending_movies),
            items = tmdbTrending.value,
            favoriteIds = favoriteIds.value,
            playbackProgress = playbackProgress.value,
            posterWidthDp = posterWidth + 40.dp,
            posterHeightDp = posterHeight + 40.dp,
            testTag = "movie_trending",
            onItemClick = remember(navController) {
                { it: MatchedTmdbMovie ->
                    navController.navigate(
                        Screen.Details.createRoute(
                            it.localId.toString(), "MOVIE",
                            "movie_trending"
                        )
                    )
                }
            },
            onToggleFavorite = remember(handleToggleFavorite) {
                { id: Int, isCurrentlyFavorite: Boolean ->
                    handleToggleFavorite(id, isCurrentlyFavorite)
                }
            },
        )
    }
}
