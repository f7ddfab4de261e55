/*
 * Reads the pipEnabledKey flag from each preference snapshot and emits it to the wrapped Boolean
 * collector.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PipEnabledCollector(val collector: FlowCollector<Boolean>, val repository: SettingsRepository) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key defaults to true.
        val v = value[repository.pipEnabledKey] ?: true
        collector.emit(v)
    }
}
