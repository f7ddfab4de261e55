/*
 * Forwards one profile's stored import ETag from each Preferences snapshot.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ImportEtagCollector(
    private val collector: FlowCollector<String?>,
    private val repository: SettingsRepository,
    private val profileId: String,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing entry is emitted as null, not skipped.
        collector.emit(value[repository.importEtagKey(profileId)])
    }
}
