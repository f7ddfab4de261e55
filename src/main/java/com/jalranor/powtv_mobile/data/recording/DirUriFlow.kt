package com.jalranor.powtv_mobile.data.recording

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow that maps Preferences to the stored recording directory URI. */
class DirUriFlow(
    private val upstream: Flow<Preferences>,
    private val repository: RecordingRepository,
) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        // Each Preferences emission yields one value, and repeated identical values are not
        // filtered.
        upstream.collect(DirUriCollector(collector, repository))
    }
}
