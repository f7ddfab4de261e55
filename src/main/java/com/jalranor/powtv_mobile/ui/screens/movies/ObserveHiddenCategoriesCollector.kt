/*
 * Rebuilds the movies screen state in MoviesViewModel each time a pair of hidden category names
 * and a stored category order arrives: category chips, trending matches, recent items and category
 * rows. Each emission reads the local repository and the TMDB repository and writes the results
 * into the view model's state fields. It then hands row building to updateCategoryRows. A
 * generation number guards the writes, so a stale emission stops once viewModel.hiddenGeneration
 * has moved on; generation 0 skips the check.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveHiddenCategoriesCollector(
    private val generation: Int,
    private val viewModel: MoviesViewModel,
    private val profileId: String?
) : FlowCollector<Pair<Set<String>, List<String>>> {

    override suspend fun emit(value: Pair<Set<String>, List<String>>) {
        val hidden = value.first
        val categories = value.second

        // A non-zero generation that no longer matches returns before any state is touched.
        if (generation != 0 && generation != viewModel.hiddenGeneration) return
        viewModel._isLoading.value = true
        viewModel._hiddenCategories.value = hidden
        
        val rawCats = viewModel.repository.getCategories(StreamType.MOVIE, profileId)
        // "All" is added back by hand below, so it is removed here along with hidden names.
        val cats = rawCats.filter { it != "All" && it !in hidden }
        val rawAll = viewModel.repository.getItems(StreamType.MOVIE, "All", profileId)
        val visibleItems = rawAll.filter { 
            // Items with a blank or missing group title always stay visible.
            val t = it.groupTitle?.trim()
            t.isNullOrBlank() || t !in hidden 
        }
        
        // Keeps the stored order for categories still visible, then appends new ones; stored [B,
        // A] with visible [A, B, C] gives [B, A, C].
        val validCats = categories.filter { it in cats } + cats.filter { it !in categories.toSet() }
        viewModel._categories.value = if (cats.isEmpty()) {
            // With no visible categories, "All" appears only when some visible item exists.
            if (visibleItems.isEmpty()) emptyList() else listOf("All")
        } else listOf("All") + validCats
        
        val cat = viewModel._selectedCategory.value
        // A selected category that became hidden falls back to "All".
        if (cat != "All" && cat in hidden) viewModel._selectedCategory.value = "All"

        // Trending is fetched once, then matched against the local movies
        if (viewModel.rawTrending.isEmpty()) {
            viewModel.rawTrending = viewModel.tmdbRepository.getTrendingMovies().getOrNull() ?: emptyList()
        }
        var tmdbList = viewModel.matchMovies(viewModel.rawTrending, 15, hidden, profileId)

        // Supplement with popular movies if trending match count is low
        if (tmdbList.size < 10) {
            val popular = viewModel.tmdbRepository.getPopularMovies().getOrNull() ?: emptyList()
            val popularMatched = viewModel.matchMovies(popular, 15, hidden, profileId)
            // Popular matches are appended only when their localId is not already in the trending
            // list.
            tmdbList = if (tmdbList.isEmpty()) popularMatched
            else tmdbList + popularMatched.filter { p -> tmdbList.none { t -> t.localId == p.localId } }
        }

        // Checked again because the network calls above suspend, and a newer generation may have
        // started meanwhile.
        if (generation != 0 && generation != viewModel.hiddenGeneration) return
        viewModel._tmdbTrending.value = tmdbList
        viewModel.saveCache(profileId, tmdbList)

        // Recently added movies, without hidden categories
        val rawRecent = viewModel.repository.getItemsLimited(StreamType.MOVIE, "All", 30, profileId)
        val recentFiltered = rawRecent.filter { val t = it.groupTitle?.trim(); t.isNullOrBlank() || t !in hidden }
        if (generation != 0 && generation != viewModel.hiddenGeneration) return
        viewModel._recentIptv.value = recentFiltered

        // Load logos for the first 5 trending movies
        for (m in viewModel._tmdbTrending.value.take(5)) viewModel.loadMovieLogo(m.tmdb.id)

        viewModel._isLoading.value = false
        
        // Without categories, a single row of up to 20 visible items replaces the category rows.
        if (cats.isEmpty()) {
            viewModel._isEmpty.value = visibleItems.isEmpty() && tmdbList.isEmpty()
            if (visibleItems.isNotEmpty()) {
                viewModel._categoryRows.value = listOf(MoviesViewModel.CategoryRowUi("Tous les films", visibleItems.take(20)))
            } else {
                viewModel._categoryRows.value = emptyList()
            }
            return
        }
        
        viewModel._isEmpty.value = false
        
        // Build the rows of the visible categories
        coroutineScope {
            viewModel.updateCategoryRows(validCats, generation, profileId, hidden)
        }
    }
}
