/*
 * Forwards the first-launch-prompt flag from each Preferences snapshot to the downstream
 * collector.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FirstLaunchPromptDoneCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: SettingsRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits false, so a fresh store reads as not done.
        collector.emit(value[repository.firstLaunchPromptDoneKey] ?: false)
    }
}
