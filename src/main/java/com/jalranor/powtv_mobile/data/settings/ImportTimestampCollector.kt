/*
 * Forwards one profile's last import timestamp from each Preferences snapshot.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ImportTimestampCollector(
    private val collector: FlowCollector<Long>,
    private val repository: SettingsRepository,
    private val profileId: String,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits 0L, which cannot be told apart from a stored zero.
        collector.emit(value[repository.importTsKey(profileId)] ?: 0L)
    }
}
