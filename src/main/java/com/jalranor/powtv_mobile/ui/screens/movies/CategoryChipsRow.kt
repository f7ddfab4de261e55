/*
 * Lays out movie category names as a horizontally scrolling row of filter chips inside one grid
 * cell. invoke builds the LazyRow and hands its list scope to a companion helper that adds one
 * chip per category. A chip is marked selected when its name equals selectedCategory, and tapping
 * it records the choice in the view model before navigating to that category's grid.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.ui.navigation.Screen

import androidx.navigation.NavController

/** Grid item holding the horizontal row of movie category chips. */
internal class CategoryChipsRow(
    private val categories: State<List<String>>,
    private val selectedCategory: State<String>,
    private val viewModel: MoviesViewModel,
    private val navController: NavController,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
    ) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The LazyRow receiver is passed explicitly because the helper is a plain function,
            // not an extension on LazyListScope.
            populateRow(categories, viewModel, navController, selectedCategory, this)
        }
    }

    private companion object {
        /**
         * It takes every State and dependency as a parameter because a companion object cannot
         * reach the instance's fields.
         */
        private fun populateRow(
            categories: State<List<String>>,
            viewModel: MoviesViewModel,
            navController: NavController,
            selectedCategory: State<String>,
            scope: LazyListScope,
        ) {
            // Names act as keys, so they must be unique, since a lazy row rejects duplicate keys.
            // An empty list yields an empty row.
            categories.value.toList().let { categoriesList ->
                // Each category name is its own item key.
                scope.items(
                    categoriesList,
                    key = { it },
                ) { category ->
                    FilterChip(
                        selected = selectedCategory.value == category,
                        onClick = {
                            viewModel.selectCategory(category)
                            navController.navigate(Screen.CategoryGrid.createRoute("MOVIE", category))
                        },
                        label = { Text(category) },
                    )
                }
            }
        }
    }
}
