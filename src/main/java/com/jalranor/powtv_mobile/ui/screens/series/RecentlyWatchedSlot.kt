/*
 * Renders the resume-watching row of the series screen through CategoryCarouselSection, using the
 * recently watched list and the progress map keyed by Int id. Selecting an item opens its details
 * route, tagged with the same source string that is passed to the section.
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

internal class RecentlyWatchedSlot(
    private val posterWidth: Dp,
    private val posterHeight: Dp,
    private val navController: NavController,
    private val recentlyWatched: State<List<PlaylistItem>>,
    private val playbackProgress: State<Map<Int, Float>>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // Null is passed in the seventh position and the click handler comes last; the route uses
        // item.streamType.name rather than a fixed type string.
        CategoryCarouselSection(
            stringResource(R.string.resume_watching),
            recentlyWatched.value,
            playbackProgress.value,
            posterWidth,
            posterHeight,
            "series_resume",
            null,
            { item: PlaylistItem ->
                navController.navigate(
                    Screen.Details.createRoute(
                        item.localId.toString(),
                        item.streamType.name,
                        "series_resume"
                    )
                )
            }
        )
    }
}
