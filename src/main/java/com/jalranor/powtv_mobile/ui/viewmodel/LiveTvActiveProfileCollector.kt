package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.jalranor.powtv_mobile.data.model.Profile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class LiveTvActiveProfileCollector(private val viewModel: LiveTvViewModel) : FlowCollector<Profile?> {
        override suspend fun emit(value: Profile?) {
            // A null profile falls back to showing the guide.
            viewModel._showEpg.value = value?.showEpg ?: true

            // Guard: only reset state when switching to a different profile.
            val profileId = value?.id ?: ""
            // A null profile maps to the empty id. While hiddenJob is null, even the same profile
            // falls through and restarts the observers.
            if (viewModel.currentProfileId == profileId && viewModel.hiddenJob != null) {
                // Same profile + job already running: nothing to do.
                return
            }
            if (viewModel.currentProfileId != profileId) {
                viewModel._categories.value = emptyList()
                viewModel._channels.value = emptyList()
                // Drop the previous profile's session cache and the on-disk
                // catalog cache file.
                viewModel.seededCategory = null
                // Deletion runs on the IO dispatcher without blocking this collector, so it may
                // finish after the new profile's loads start.
                viewModel.viewModelScope.launch(Dispatchers.IO) { viewModel.clearCatalogCacheFile() }
                viewModel.channelCache.clear()
                viewModel.resolvedByLocalId = emptyMap()
                viewModel._epgWindow.value = emptyMap()
            }

            // Cancel the previous profile's jobs and load the alias map for the
            // active profile before the observers start.
            viewModel.currentProfileId = profileId
            // Jobs are cancelled even when the profile is unchanged, so no old observer runs
            // alongside the new ones.
            viewModel.warmUpJob?.cancel()
            viewModel.pageJob?.cancel()
            viewModel.hiddenJob?.cancel()
            viewModel.deferredEpgJob?.cancel()
            viewModel._aliasMap.value = viewModel.epgRepository.getAliases(profileId)

            // Start the hidden-categories observer and schedule the deferred
            // EPG refresh.
            viewModel.hiddenJob = value?.id?.let { viewModel.observeHiddenCategories(it) }
            viewModel.scheduleDeferredEpgRefresh(value?.id)
        }
}
