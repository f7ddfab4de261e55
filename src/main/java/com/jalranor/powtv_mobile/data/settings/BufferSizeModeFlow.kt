/*
 * Maps a Preferences flow to the raw buffer mode number; each collect call subscribes upstream
 * again through a BufferSizeModeCollector, so an unset mode reads as 0.
 */
package com.jalranor.powtv_mobile.data.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class BufferSizeModeFlow(private val upstream: Flow<Preferences>, private val repository: SettingsRepository) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(BufferSizeModeCollector(collector, repository))
    }
}
