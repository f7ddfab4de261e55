/*
 * Returns a click handler that, when invoked, stores the category in the view model and then opens
 * its series grid.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import androidx.navigation.NavController
import com.jalranor.powtv_mobile.ui.navigation.Screen

fun CategoryClickAction(
    viewModel: SeriesViewModel,
    category: String,
    navController: NavController
): () -> Unit = {
    viewModel.selectCategory(category)
    navController.navigate(Screen.CategoryGrid.createRoute("SERIES", category))
}
