/*
 * Rebuilds the series category list and reloads series each time hidden categories, saved category
 * order and an unused Int are emitted. It discards old warm-up work and cached content, publishes
 * the hidden set and reads categories off the main thread. It then either falls back to All alone
 * or builds the ordered list, keeps or resets the selection and starts a warm-up.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class SeriesHiddenCategoriesCollector(
    private val viewModel: SeriesViewModel
) : FlowCollector<Triple<Set<String>, List<String>, Int>> {
    override suspend fun emit(value: Triple<Set<String>, List<String>, Int>) {
        val hidden = value.first
        val order = value.second
            // Warm-up work and cached content belong to the previous hidden set, so both are
            // discarded first.
            viewModel.warmUpJob?.cancel()
            viewModel.seriesContentCache.clear()
            viewModel._hiddenCategories.value = hidden
            val rawCategories = withContext(Dispatchers.Default) { viewModel.repository.getCategories(StreamType.SERIES) }
            val visibleCats = withContext(Dispatchers.Default) { rawCategories.filter { it != "All" && !hidden.contains(it) } }
            val hasAnySeries = withContext(Dispatchers.Default) { viewModel.repository.getItemsLimited(StreamType.SERIES, "All", 1).isNotEmpty() }
            // With no visible category, fixed entries appear only if at least one series exists;
            // otherwise the list is empty. Selection is forced to All.
            if (visibleCats.isEmpty()) {
                viewModel._categories.value = if (hasAnySeries) {
                    listOf("Reprendre", "Favoris") + viewModel.traktCategories() + listOf("All")
                } else {
                    emptyList()
                }
                viewModel._selectedCategory.value = "All"
                viewModel.loadSeries("All", hidden)
            } else {
                val orderSet = order.toSet()
                // Categories from the saved order first, then the remaining visible ones
                val orderedCats = withContext(Dispatchers.Default) {
                    // For example, order [B, X, A] with visible [A, B, C] gives [B, A, C]; saved
                    // names that are no longer visible are dropped.
                    order.filter { it in visibleCats } + visibleCats.filter { it !in orderSet }
                }
                viewModel._categories.value = listOf("Reprendre", "Favoris") + viewModel.traktCategories() + listOf("All") + orderedCats
                val cur = viewModel._selectedCategory.value
                // A selection stays if it is a fixed entry or is not hidden; a category hidden
                // since then falls back to All.
                val newSelected = cur == "All" || cur == "Reprendre" || cur == "Favoris" || cur == "Trakt liste" || cur == "Trakt historique" || cur !in hidden
                val targetCat = if (newSelected) cur else "All"
                if (viewModel._selectedCategory.value != targetCat) viewModel._selectedCategory.value = targetCat
                viewModel.loadSeries(targetCat, hidden)
                // Warm-up gets the full list just published, fixed entries included.
                viewModel.warmUpAllCategories(viewModel._categories.value)
            }
    }
}
