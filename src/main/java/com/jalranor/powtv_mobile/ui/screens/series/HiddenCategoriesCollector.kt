package com.jalranor.powtv_mobile.ui.screens.series

import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow observer that reacts whenever the set of hidden categories changes.
 *
 * Responsibilities:
 *  1. Filter the category list to only return non-hidden categories
 *  2. Re-match the raw TMDB trending/recent items against the hidden categories
 *  3. If the currently-selected category is hidden, switch to "All"
 *  4. Re-render the recently-added items respecting the same constraint
 *  5. Preload logos for the top 5 trending items
 */
internal class HiddenCategoriesCollector<T>(
    private val generation: Int,
    private val model: SeriesViewModel,
    private val profileId: String?,
) : FlowCollector<Pair<Set<String>, List<String>>> {
    override suspend fun emit(value: Pair<Set<String>, List<String>>) {
        val hidden = value.first
        val categories = value.second

        // Generation 0 always applies. Any other generation that no longer matches the model's is
        // dropped before any state is touched.
        if (generation != 0 && generation != model.hiddenGeneration) {
            return
        }

        model._isLoading.value = true
        model._hiddenCategories.value = hidden

        // Filter out hidden category names
        val availableCategories = model.repository.getCategories(StreamType.SERIES, profileId)
            .filter { it != "All" && !hidden.contains(it) }

        // Items with a blank group are never hidden. Group titles are trimmed before they are
        // matched against hidden names.
        val allItems = model.repository.getItems(StreamType.SERIES, "All", profileId)
            .filter { it.groupTitle.isNullOrBlank() || !hidden.contains(it.groupTitle!!.trim()) }

        val allowed = categories.toSet()
        // Names in value.second come first, in that order, then the remaining available names.
        // Example: [B, A] with available [A, B, C] gives [B, A, C].
        val orderedCategories = (
            categories.filter { availableCategories.contains(it) } +
                availableCategories.filterNot { allowed.contains(it) }
        )
        // When there are no groups, "All" is still offered if ungrouped items exist.
        model._categories.value = if (availableCategories.isEmpty()) {
            if (allItems.isEmpty()) emptyList() else listOf("All")
        } else {
            listOf("All") + orderedCategories
        }

        // Reset to "All" if the selected category has just been hidden
        val currentSelection = model._selectedCategory.value
        model._selectedCategory.value = if (currentSelection != "All" && hidden.contains(currentSelection)) "All" else currentSelection

        // Ensure raw TMDB data is loaded
        if (model.rawTrending.isEmpty() && model.rawRecent.isEmpty()) {
            // Fetch failures become empty lists, so both are fetched again on the next emission.
            model.rawTrending = model.tmdbRepository.getTrendingTv().getOrNull() ?: emptyList()
            model.rawRecent = model.tmdbRepository.getOnTheAirTv().getOrNull() ?: emptyList()
        }

        // Re-match using the updated hidden-categories list.
        // Recently-added has no popularity fallback.
        val freshTrending = model.matchSeries(model.rawTrending, 12, hidden, profileId)
        // Below 10 matches, popular series top up the list, skipping localIds already present. The
        // result can exceed 12.
        val finalTrending = if (freshTrending.size < 10) {
            val popularMatched = model.matchSeries(model.tmdbRepository.getPopularTv().getOrNull() ?: emptyList(), 12, hidden, profileId)
            if (freshTrending.isEmpty()) {
                popularMatched
            } else {
                freshTrending + popularMatched.filter { item -> freshTrending.none { it.localId == item.localId } }
            }
        } else {
            freshTrending
        }
        val freshRecent = model.matchSeries(model.rawRecent, 12, hidden, profileId)
        if (generation != 0 && generation != model.hiddenGeneration) {
            return
        }
        model._tmdbTrending.value = finalTrending

        model._tmdbRecentlyAdded.value = freshRecent
        model.saveCache(profileId, finalTrending, freshRecent)

        // Re-render the recent IPTV list, also with the new filter
        val recentList = model.repository.getItemsLimited(StreamType.SERIES, "All", 30, profileId)
            .filter { it.groupTitle.isNullOrBlank() || !hidden.contains(it.groupTitle!!.trim()) }
        // Checked again after the suspending calls above, so a newer generation's recent list is
        // not overwritten.
        if (generation != 0 && generation != model.hiddenGeneration) {
            return
        }
        model._recentIptv.value = recentList

        // Preload logos for top 5 trending items
        model._tmdbTrending.value.take(5).forEach { model.loadTvLogo(it.tmdb.id) }

        // Loading ends before the block below builds the category rows.
        model._isLoading.value = false
        if (availableCategories.isEmpty()) {
            // No category groups – show the flat list or empty state.
            model._isEmpty.value = allItems.isEmpty() && finalTrending.isEmpty()
            model._categoryRows.value = if (allItems.isNotEmpty()) {
                listOf(SeriesViewModel.CategoryRowUi("Toutes les séries", allItems.take(20)))
            } else {
                emptyList()
            }
        } else {
            model._isEmpty.value = false
            coroutineScope { hiddenCategoryRows(model, orderedCategories, generation, profileId, hidden) }
        }
    }
}
