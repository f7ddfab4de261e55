/*
 * Handles each active-profile emission. When the profile id changes from a non-null one, it clears
 * the view model's per-profile lists, scroll positions, warm-up job, cache and seeded category,
 * and deletes the catalog cache file. It then records the new id and restarts hidden-category
 * observation. The first emission never resets, because the stored id is still null then.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.model.Profile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class MoviesActiveProfileCollector(
    private val viewModel: MoviesViewModel
) : FlowCollector<Profile?> {
    override suspend fun emit(value: Profile?) {
        // A null profile still resets state if a profile was active before.
        val profileId = value?.id
        // Switching to a different profile resets all per-profile state
        if (viewModel.currentProfileId != profileId && viewModel.currentProfileId != null) {
            viewModel._categories.value = emptyList()
            viewModel._movies.value = emptyList()
            viewModel._savedScrollPositions.value = emptyMap()
            viewModel.warmUpJob?.cancel()
            viewModel.movieContentCache.clear()
            viewModel.seededCategory = null
            // runCatching keeps a failed delete from surfacing; the delete runs on IO.
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                runCatching { viewModel.catalogCacheFile().delete() }
            }
        }

        viewModel.currentProfileId = profileId
        // Cancelling first leaves one observer; a null profile leaves none.
        viewModel.hiddenJob?.cancel()
        viewModel.hiddenJob = value?.id?.let { viewModel.observeHiddenCategories(it) }
    }
}
