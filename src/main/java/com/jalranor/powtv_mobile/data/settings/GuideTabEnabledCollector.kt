/*
 * Forwards the Guide tab flag from each Preferences snapshot downstream.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class GuideTabEnabledCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: SettingsRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits true, so the tab counts as enabled until a value is stored.
        collector.emit(value[repository.guideTabEnabledKey] ?: true)
    }
}
