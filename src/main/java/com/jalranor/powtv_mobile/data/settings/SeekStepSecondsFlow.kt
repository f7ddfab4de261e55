/*
 * Presents a preferences flow as an Int flow via SeekStepSecondsCollector, so each snapshot emits
 * 30 if 30 is stored and 10 otherwise.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SeekStepSecondsFlow(val flow: Flow<Preferences>, val repository: SettingsRepository) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(SeekStepSecondsCollector(collector, repository))
    }
}
