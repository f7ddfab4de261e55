/*
 * Used by DirUriFlow: each Preferences snapshot becomes the directory URI under the repository
 * key, or null when that key is absent.
 */
package com.jalranor.powtv_mobile.data.recording

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** Collector for extracting the directory URI from preferences. */
class DirUriCollector(
    private val collector: FlowCollector<String?>,
    private val repository: RecordingRepository,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(value[repository.dirUriKey])
    }
}
