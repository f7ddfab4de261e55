/*
 * Builds the settings rows that lead to the category visibility screen, one row for each section
 * the profile currently shows, in the order series, movies, live. CategoriesGroup wraps the
 * profile and NavController in a private composable function object and invokes it at once, so the
 * rows are drawn in the caller's composition. Each row's click navigates to a route built from the
 * profile id and a fixed section key: "SERIES", "MOVIE" or "LIVE".
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.LocalMovies
import androidx.compose.material.icons.filled.Movie
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.Profile
import com.jalranor.powtv_mobile.ui.navigation.Screen

private class CategoryRowsContent(
    private val currentProfile: Profile,
    private val navController: NavController,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // hasPrevious records whether a row has already been drawn, so a Divider goes only between
        // rows and never before the first. For example, with series hidden and movies and live
        // shown, movies comes first and exactly one Divider precedes live.
        var hasPrevious = false
        if (currentProfile.showSeries) {
            hasPrevious = true
            ActionRow(
                icon = Icons.Default.Movie,
                title = stringResource(R.string.series_categories),
                subtitle = stringResource(R.string.hide_reorder),
                onClick = {
                    navController.navigate(Screen.CategoryVisibility.createRoute(currentProfile.id, "SERIES"))
                }
            )
        }
        if (currentProfile.showVod) {
            if (hasPrevious) Divider()
            hasPrevious = true
            ActionRow(
                icon = Icons.Default.LocalMovies,
                title = stringResource(R.string.movies_categories),
                subtitle = stringResource(R.string.hide_reorder),
                onClick = {
                    navController.navigate(Screen.CategoryVisibility.createRoute(currentProfile.id, "MOVIE"))
                }
            )
        }
        // The flag is not set after the live row because it is always last. If all three show
        // flags are false, nothing is drawn at all.
        if (currentProfile.showLive) {
            if (hasPrevious) Divider()
            ActionRow(
                icon = Icons.Default.LiveTv,
                title = stringResource(R.string.live_tv_categories),
                subtitle = stringResource(R.string.hide_reorder),
                onClick = {
                    navController.navigate(Screen.CategoryVisibility.createRoute(currentProfile.id, "LIVE"))
                }
            )
        }
    }
}

/** The rows opening the category screens of the sections shown for the playlist. */
@Composable
internal fun CategoriesGroup(currentProfile: Profile, navController: NavController) {
    // The trailing () calls invoke on the new object; without it the object would be built but
    // nothing would be composed.
    CategoryRowsContent(currentProfile, navController)()
}
