/*
 * Rebuilds the movie category list each time it receives the hidden-category set and the saved
 * category order. It first stops the view model's warm-up job and empties its content cache, then
 * reads movie categories from the repository, drops "All" and hidden ones, and sorts the rest by
 * the saved order. It then publishes the list behind the fixed and Trakt entries, corrects the
 * selection and loads movies.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * Flow collector used by [MoviesViewModel] to rebuild the movie category list whenever the
 * hidden categories or the category order change.
 */
internal class MoviesHiddenCategoriesCollector(
    private val viewModel: MoviesViewModel,
) : FlowCollector<Triple<Set<String>, List<String>, Int>> {

    override suspend fun emit(value: Triple<Set<String>, List<String>, Int>) {
        val hiddenCats = value.first
        val catOrder = value.second

        // Cancel any in-flight warm-up before clearing the cache.
        viewModel.warmUpJob?.cancel()
        viewModel.movieContentCache.clear()
        viewModel._hiddenCategories.value = hiddenCats
        val rawCategories = withContext(Dispatchers.Default) { viewModel.repository.getCategories(StreamType.MOVIE) }
        val filteredCategories = withContext(Dispatchers.Default) {
            rawCategories.filter { it != "All" && !hiddenCats.contains(it) }
        }
        // Computed on every emission but read only when no regular category survives the filter,
        // to choose between an empty list and the fixed entries alone.
        val hasAnyVisibleItems = withContext(Dispatchers.Default) { hasMovieItems(viewModel) }

        if (filteredCategories.isNotEmpty()) {
            // Saved order comes first, then new categories in repository order; e.g. order [B, Z,
            // A] with filtered [A, B, C] gives [B, A, C], since Z is no longer present.
            val orderedCategories = withContext(Dispatchers.Default) {
                val orderSet = catOrder.toSet()
                val ordered = catOrder.filter { it in filteredCategories }
                val unordered = filteredCategories.filter { it !in orderSet }
                ordered + unordered
            }
            val traktCats = viewModel.traktCategories()
            viewModel._categories.value = listOf("Reprendre", "Favoris") + traktCats + listOf("All") + orderedCategories
            // Keep the current selection unless it is a category that just became hidden.
            val fallbackCategory = viewModel._selectedCategory.value.takeIf { selected ->
                selected in setOf("All", "Reprendre", "Favoris", "Trakt liste", "Trakt historique") ||
                        selected !in hiddenCats
            } ?: "All"
            if (viewModel._selectedCategory.value != fallbackCategory) {
                viewModel._selectedCategory.value = fallbackCategory
            }
            viewModel.loadMovies(fallbackCategory, hiddenCats)
            // Warm-up gets the full published list, fixed and Trakt entries included, and runs
            // only on this path.
            viewModel.warmUpAllCategories(viewModel._categories.value)
            return
        }

        // With no visible category and no visible item, the list is emptied and the selection
        // reset to "All".
        if (!hasAnyVisibleItems) {
            viewModel._categories.value = emptyList()
            viewModel._selectedCategory.value = "All"
            viewModel.loadMovies("All", hiddenCats)
            return
        }

        // Items exist but every regular category is hidden, so only the fixed entries, Trakt
        // entries and "All" are offered.
        val traktCats = viewModel.traktCategories()
        viewModel._categories.value = listOf("Reprendre", "Favoris") + traktCats + listOf("All")
        viewModel._selectedCategory.value = "All"
        viewModel.loadMovies("All", hiddenCats)
    }
}
