/*
 * Collects a Boolean flow and reloads the view model's alias map from the EPG repository whenever
 * false arrives.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class EpgRefreshCompletionCollector(private val viewModel: LiveTvViewModel) : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            // The profile id is blank when the active profile is null, and then no aliases are
            // fetched.
            if (!value && viewModel.currentProfileId.isNotBlank()) {
                viewModel._aliasMap.value = viewModel.epgRepository.getAliases(viewModel.currentProfileId)
            }
        }
}
