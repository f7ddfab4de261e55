/*
 * Renders one category row of the series grid as a carousel, chosen by row index. Reading the row
 * list and progress map from Compose State here makes the row recompose when either changes. The
 * row's data, poster size and two navigation callbacks are then handed to CategoryCarouselSection.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavController
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.navigation.Screen

@Suppress(
    "INVISIBLE_MEMBER",
)
internal class CategoryCarouselItem(
    private val posterWidth: Dp,
    private val posterHeight: Dp,
    private val navController: NavController,
    private val categoryRows: State<List<SeriesViewModel.CategoryRowUi>>,
    private val playbackProgress: State<Map<Int, Float>>,
) {

    /**
     * One category carousel row of the series grid, for the row at [index].
     *
     * "View all" opens the category grid for the row; tapping a card opens its details.
     */
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within the current row list, or this access throws.
        val row = categoryRows.value[index]
        val translatedName = translateCategory(row.name)
        val rowItems = row.items
        val progressMap = playbackProgress.value
        // For a row named "Drama" this gives "series_cat_Drama", and the details route below is
        // built from the same string, so both ends carry a matching tag.
        val rowSharedTag = "series_cat_${row.name}"
        val onViewAllRow: () -> Unit = {
            navController.navigate(Screen.CategoryGrid.createRoute("SERIES", row.name))
        }

        // Passes the item's own stream type name, unlike the hero header, which always passes
        // "SERIES".
        val onItemRowClick: (PlaylistItem) -> Unit = { item ->
            navController.navigate(
                Screen.Details.createRoute(
                    item.localId.toString(),
                    item.streamType.name,
                    "series_cat_${row.name}",
                )
            )
        }

        CategoryCarouselSection(
            translatedName,
            rowItems,
            progressMap,
            posterWidth,
            posterHeight,
            rowSharedTag,
            onViewAllRow,
            onItemRowClick,
        )
    }
}
