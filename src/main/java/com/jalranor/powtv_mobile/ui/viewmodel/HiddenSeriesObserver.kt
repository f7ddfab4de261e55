package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Observes the hidden series categories of the given profile and passes every
 * distinct change to [HiddenSeriesCollector].
 */
internal class HiddenSeriesObserver(
    private val viewModel: HomeViewModel,
    private val profileId: String?,
) {
    /**
     * Suspends while the hidden-categories flow keeps emitting. Equal consecutive sets are
     * skipped, so the collector runs only on real changes.
     */
    suspend fun observe() {
        viewModel.settingsRepository
            .hiddenCategories(StreamType.SERIES, profileId)
            .distinctUntilChanged()
            .collect(HiddenSeriesCollector(viewModel, profileId))
    }
}
