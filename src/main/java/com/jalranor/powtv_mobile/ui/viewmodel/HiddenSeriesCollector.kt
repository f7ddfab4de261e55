/*
 * Handles each new set of hidden series categories. It stores the set, rebuilds the recently added
 * series row from 40 fetched items capped at 15, and clears the series and featured TV caches.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.flow.FlowCollector

internal class HiddenSeriesCollector(
    private val viewModel: HomeViewModel,
    private val profileId: String?
) : FlowCollector<Set<String>> {
    override suspend fun emit(value: Set<String>) {
        viewModel._hiddenSeriesCategories.value = value
        // Reload recently added series without the hidden categories
        try {
            val recentSeries = viewModel.repository.getRecentlyAdded(StreamType.SERIES, 40, profileId)
            val filteredRecent = recentSeries.filter { item ->
                val hiddenCats = value
                // Items with a null or blank groupTitle stay, whatever categories are hidden.
                item.groupTitle.isNullOrBlank() || !hiddenCats.contains(item.groupTitle)
            }.take(15)
            viewModel._recentSeries.value = filteredRecent
        } catch(e: Exception) {
            e.printStackTrace()
            // On failure the row is emptied instead of keeping stale items.
            viewModel._recentSeries.value = emptyList()
        }

        // Invalidate cached sections
        if (viewModel.rawTrendingTv.isNotEmpty() || viewModel.rawFeaturedTv.isNotEmpty()) {
            viewModel.cacheSeries = null
            viewModel.cacheFeaturedTv = null
        }
    }
}
