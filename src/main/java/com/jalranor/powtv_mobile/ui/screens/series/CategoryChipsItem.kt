/*
 * Draws the horizontal chip strip that filters the series catalog by category. The category list
 * and the selected category arrive as Compose State, so reading their values here recomposes the
 * strip when either changes. Selection is decided only by string equality with the selected value,
 * so the strip keeps no selection state of its own. Each chip's click goes to a
 * CategoryClickAction built from the view model, the category and the navigation controller.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

internal class CategoryChipsItem(
    private val categories: State<List<String>>,
    private val selectedCategory: State<String>,
    private val viewModel: SeriesViewModel,
    private val navController: NavController,
) {

    /**
     * The category chip filter row for the series screen catalog.
     *
     * Shows each category as a [FilterChip] with its translated name; the chip whose
     * category equals the current [selectedCategory] value is shown as selected.
     */
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each category string is its own key, so the list must not hold duplicate names,
            // because equal keys would clash in the LazyRow. Stable keys also keep a chip's
            // remembered click action tied to its category when the list is reordered.
            items(categories.value.toList(), key = { it })
            { category ->
                val isSelected = category == selectedCategory.value
                val categoryLabel = translateCategory(category)
                // Keyed on all three inputs, so the same action object is reused across
                // recompositions and rebuilt only when the view model, the category or the
                // controller changes.
                val click = remember(viewModel, category, navController) {
                    CategoryClickAction(viewModel, category, navController)
                }
                // Border width stays at 1 dp in both states, so only colors and alpha tell
                // selected and unselected chips apart.
                FilterChip(
                    selected = isSelected, onClick = click, label = { CategoryLabel(categoryLabel) }, colors = FilterChipDefaults.filterChipColors(
                        containerColor = MaterialTheme.colorScheme.surfaceVariant,
                        labelColor = MaterialTheme.colorScheme.onSurfaceVariant,
                        selectedContainerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.25f),
                        selectedLabelColor = MaterialTheme.colorScheme.primary,
                    ), border = FilterChipDefaults.filterChipBorder(
                        enabled = true,
                        selected = isSelected,
                        borderColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
                        selectedBorderColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.55f),
                        borderWidth = 1.dp,
                        selectedBorderWidth = 1.dp
                    )
                )
            }
        }
    }
}
