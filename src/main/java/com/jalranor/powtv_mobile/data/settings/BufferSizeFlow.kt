/*
 * Exposes a buffer size derived from stored preferences by passing each snapshot to
 * BufferSizeCollector, which maps mode 1 to 100, mode 2 to 200, and any other mode to 50.
 */
package com.jalranor.powtv_mobile.data.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class BufferSizeFlow(private val upstream: Flow<Preferences>, private val repository: SettingsRepository) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(BufferSizeCollector(collector, repository))
    }
}
