/*
 * Collects the hidden movie categories for the given profile, skipping repeated equal sets, and
 * hands each new set to HiddenMoviesCollector.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.flow.distinctUntilChanged

internal class HiddenMoviesObserver(
    private val viewModel: HomeViewModel,
    private val profileId: String?
) {
    suspend fun observe() {
        viewModel.settingsRepository.hiddenCategories(StreamType.MOVIE, profileId).distinctUntilChanged().collect(
            HiddenMoviesCollector(viewModel, profileId)
        )
    }
}
