/*
 * Presents a preferences flow as a Boolean flow; each collect call wraps the caller's collector in
 * PipEnabledCollector, so every snapshot yields one flag.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PipEnabledFlow(val flow: Flow<Preferences>, val repository: SettingsRepository) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(PipEnabledCollector(collector, repository))
    }
}
