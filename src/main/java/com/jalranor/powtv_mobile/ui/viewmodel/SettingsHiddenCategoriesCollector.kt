/*
 * Relays the settings repository's hidden-category flow for the pair's stream type and nullable
 * string into the caller's collector.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class SettingsHiddenCategoriesCollector(
    private val viewModel: SettingsViewModel,
) {
    suspend fun collect(
        collector: FlowCollector<Set<String>>,
        pair: Pair<StreamType, String?>,
    ) {
        // Suspends until that flow completes, re-emitting each set as is.
        collector.emitAll(
            viewModel.settingsRepository.hiddenCategories(pair.first, pair.second)
        )
    }
}
