/*
 * Relays the settings repository's category-order flow for the pair's stream type and nullable
 * string into the caller's collector.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class CategoryOrderCollector(
    private val viewModel: SettingsViewModel,
) {
    suspend fun collect(
        collector: FlowCollector<List<String>?>,
        pair: Pair<StreamType, String?>,
    ) {
        // Suspends until that flow completes; null lists pass through unchanged.
        collector.emitAll(
            viewModel.settingsRepository.categoryOrder(pair.first, pair.second)
        )
    }
}
