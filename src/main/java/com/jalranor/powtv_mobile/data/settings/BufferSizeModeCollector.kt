/*
 * Forwards the raw stored buffer mode from each Preferences snapshot, defaulting to 0 when unset,
 * without mapping it to a size.
 */
package com.jalranor.powtv_mobile.data.settings

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class BufferSizeModeCollector(private val collector: FlowCollector<Int>, private val repository: SettingsRepository) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[repository.bufferSizeModeKey] ?: 0)
    }
}
