/*
 * Feeds the profile's hidden live categories to a HiddenLiveCollector, skipping consecutive equal
 * sets so recent channels are rebuilt only on a real change.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.flow.distinctUntilChanged

internal class HiddenLiveObserver(
    private val viewModel: HomeViewModel,
    private val profileId: String?,
) {
    suspend fun observe() {
        viewModel.settingsRepository
            .hiddenCategories(StreamType.LIVE, profileId)
            .distinctUntilChanged()
            .collect(HiddenLiveCollector(viewModel, profileId))
    }
}
