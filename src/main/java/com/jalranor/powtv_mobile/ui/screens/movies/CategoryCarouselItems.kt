/*
 * Shows one movie category row as a carousel inside a lazy grid, picked by the grid index and read
 * from Compose State during composition, so new rows or progress values recompose it. Its handlers
 * either open the full category grid or open a details screen tagged with the row it came from.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.screens.series.translateCategory

import androidx.navigation.NavController

/** Grid items showing one carousel per movie category row. */
internal class CategoryCarouselItems(
    private val posterWidth: Dp,
    private val posterHeight: Dp,
    private val navController: NavController,
    private val categoryRows: State<List<MoviesViewModel.CategoryRowUi>>,
    private val playbackProgress: State<Map<Int, Float>>,
) {

    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // The index must lie within the current rows, or the list access throws
        // IndexOutOfBoundsException.
        val row = categoryRows.value[index]
        // The string "movie_cat_<name>" is both the test tag and the source passed to the details
        // route. For example, row "Action" gives "movie_cat_Action". Both handlers are remembered
        // per navController and row, so they are rebuilt only when either one changes.
        CategoryCarouselSection(
            title = translateCategory(row.name),
            items = row.items,
            playbackProgress = playbackProgress.value,
            posterWidthDp = posterWidth,
            posterHeightDp = posterHeight,
            testTag = "movie_cat_${row.name}",
            onViewAll = remember(navController, row) {
                {
                    // The content type is the fixed literal "MOVIE", paired with the raw,
                    // untranslated row name.
                    navController.navigate(Screen.CategoryGrid.createRoute("MOVIE", row.name))
                }
            },
            onItemClick = remember(navController, row) {
                { item: PlaylistItem ->
                    navController.navigate(
                        Screen.Details.createRoute(
                            item.localId.toString(), item.streamType.name,
                            "movie_cat_${row.name}",
                        )
                    )
                }
            },
        )
    }
}
