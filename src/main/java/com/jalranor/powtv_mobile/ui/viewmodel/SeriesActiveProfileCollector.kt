/*
 * Resets the series view model when the active profile changes, then restarts hidden-category
 * observation for the new profile. This reset clears the lists, scroll positions and cached
 * content, cancels warm-up and deletes the catalog cache file in the background.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.viewModelScope

import com.jalranor.powtv_mobile.data.model.Profile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector

internal class SeriesActiveProfileCollector(
    private val viewModel: SeriesViewModel,
) : FlowCollector<Profile?> {
    override suspend fun emit(profile: Profile?) {
        val newId = profile?.id
        // A null previous id means this is the first emission, so nothing is reset; switching to a
        // null profile still resets.
        if (viewModel.currentProfileId != newId && viewModel.currentProfileId != null) {
            viewModel._categories.value = emptyList()
            viewModel._series.value = emptyList()
            viewModel._savedScrollPositions.value = emptyMap()
            viewModel.warmUpJob?.cancel()
            viewModel.seriesContentCache.clear()
            viewModel.seededCategory = null
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                runCatching { viewModel.catalogCacheFile().delete() }
            }
        }
        viewModel.currentProfileId = newId
        viewModel.hiddenJob?.cancel()
        // For a null profile, let skips the launch, so no observer stays running.
        viewModel.hiddenJob = profile?.id?.let { viewModel.observeHiddenCategories(it) }
    }
}
