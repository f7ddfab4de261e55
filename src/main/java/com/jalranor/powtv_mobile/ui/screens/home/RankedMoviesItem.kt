/*
 * Renders the weekly trending row on the home screen as a ranked section, from a Compose State
 * list capped at 15 movies. Favorites, poster width and navigation come from the caller, and
 * drawing is handed to RankedMovieSection.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.MatchedTmdbMovie

/** Home list item showing the first 15 trending movies as a ranked section. */
class RankedMoviesItem(
    private val favoriteIds: Set<Int>,
    private val posterWidth: Dp,
    private val navController: NavController,
    private val handleToggleFavorite: (Int, Boolean) -> Unit,
    private val tmdbTrendingMovies: State<List<MatchedTmdbMovie>>
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Reading the state's value here ties recomposition to trending-list updates, and take(15)
        // keeps the first 15 in list order. Details navigation uses the source key
        // home_ranked_movies. Show-all opens the TMDB list route under home_trending_movies
        // instead.
        RankedMovieSection(
            title = stringResource(R.string.trending_movies_week),
            items = tmdbTrendingMovies.value.take(15),
            favoriteIds = favoriteIds,
            posterWidth = posterWidth,
            source = "home_ranked_movies",
            onMovieClick = { movie: MatchedTmdbMovie ->
                navController.navigate(
                    Screen.Details.createRoute(
                        movie.localId.toString(),
                        "MOVIE",
                        "home_ranked_movies"
                    )
                )
            },
            onFavoriteToggle = { id, isFav -> handleToggleFavorite(id, isFav) },
            onShowAll = {
                navController.navigate(Screen.TmdbList.createRoute("home_trending_movies"))
            }
        )
    }
}
