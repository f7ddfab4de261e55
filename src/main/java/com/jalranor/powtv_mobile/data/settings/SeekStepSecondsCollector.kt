package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Downstream only ever receives 10 or 30, whatever integer is stored.
 */
class SeekStepSecondsCollector(val collector: FlowCollector<Int>, val repository: SettingsRepository) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key and a stored 15 both end up as 10.
        val v = value[repository.seekStepSecondsKey] ?: 10
        // Only 30 is kept as stored; any other value falls back to 10.
        collector.emit(if (v == 30) 30 else 10)
    }
}
