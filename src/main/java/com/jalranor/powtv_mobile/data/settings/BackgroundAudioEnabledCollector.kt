/*
 * Forwards the background audio flag from each Preferences snapshot to the wrapped collector,
 * treating a missing value as false.
 */
package com.jalranor.powtv_mobile.data.settings

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class BackgroundAudioEnabledCollector(private val collector: FlowCollector<Boolean>, private val repository: SettingsRepository) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[repository.backgroundAudioEnabledKey] ?: false)
    }
}
