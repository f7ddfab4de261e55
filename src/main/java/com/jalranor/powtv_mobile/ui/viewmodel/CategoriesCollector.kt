package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.flow.FlowCollector

/** Loads the categories for each (stream type, profile ID) pair, drops "All" and forwards them to the UI state. */
internal class CategoriesCollector(private val viewModel: SettingsViewModel) :
    FlowCollector<Pair<StreamType, String?>> {
    override suspend fun emit(pair: Pair<StreamType, String?>) {
        // Only the exact, case-sensitive string "All" is removed; other entries keep repository
        // order.
        val categories = viewModel.repository
            .getCategories(pair.first, pair.second)
            .filter { it != "All" }
        // Each emission replaces the whole list.
        viewModel._rawCategories.value = categories
    }
}
