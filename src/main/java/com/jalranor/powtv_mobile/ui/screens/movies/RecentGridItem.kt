/*
 * Renders the resume-watching row as one lazy-grid cell, reusing FavoritesSection with the
 * recently watched list instead of favorites. invoke reads that list from the shared State and
 * builds two remembered callbacks. One opens an item's details tagged "movie_resume", and the
 * other passes favorite toggles straight to handleToggleFavorite.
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

// Grid item showing the resume watching section
internal class RecentGridItem(
    private val posterWidth: Dp,
    private val posterHeight: Dp,
    private val navController: NavController,
    private val handleToggleFavorite: (Int, Boolean) -> Unit,
    private val recentlyWatchedDelegate: State<List<PlaylistItem>>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        val resumeTitle = stringResource(R.string.resume_watching)
        // Reading this State inside the composable ties recomposition to changes in the recently
        // watched list.
        val resumeMovies = recentlyWatchedDelegate.value
        val onResumeDetails = remember(navController) {
            { item: PlaylistItem -> navigateToDetails(navController, item) }
        }
        // The toggle lambda is recreated only when handleToggleFavorite changes. Otherwise
        // FavoritesSection receives the same instance on every recomposition.
        val onResumeToggle = remember(handleToggleFavorite) {
            { index: Int, isFavorite: Boolean -> forwardToggle(handleToggleFavorite, index, isFavorite) }
        }
        FavoritesSection(
            resumeTitle,
            resumeMovies,
            posterWidth,
            posterHeight,
            "movie_resume",
            onResumeDetails,
            onResumeToggle,
        )
    }

    companion object {
        private fun navigateToDetails(navController: NavController, item: PlaylistItem) {
            // This route matches the favorites row's route except for its third argument,
            // "movie_resume".
            navController.navigate(
                Screen.Details.createRoute(item.localId.toString(), "MOVIE", "movie_resume")
            )
        }

        private fun forwardToggle(
            handleToggleFavorite: (Int, Boolean) -> Unit,
            index: Int,
            isFavorite: Boolean,
        ) {
            handleToggleFavorite(index, isFavorite)
        }
    }
}
