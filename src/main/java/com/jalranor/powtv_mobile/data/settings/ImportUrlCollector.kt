/*
 * Forwards one profile's stored import URL from each Preferences snapshot.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences

class ImportUrlCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<String?>,
    private val repository: SettingsRepository,
    private val profileId: String,
) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits null rather than skipping the snapshot.
        collector.emit(value[repository.importUrlKey(profileId)])
    }
}
