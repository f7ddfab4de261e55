package com.jalranor.powtv_mobile.data.settings

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class BufferSizeCollector(private val collector: FlowCollector<Int>, private val repository: SettingsRepository) : FlowCollector<Preferences> {
    /**
     * Example: mode 2 emits 200; an absent key counts as mode 0 and emits 50.
     */
    override suspend fun emit(value: Preferences) {
        // Stored buffer mode to buffer size; unknown modes fall back to the smallest size
        collector.emit(when (value[repository.bufferSizeModeKey] ?: 0) { 1 -> 100; 2 -> 200; else -> 50 })
    }
}
