/*
 * Forwards the app language from each Preferences snapshot to the wrapped string collector, or an
 * empty string when none is stored.
 */
package com.jalranor.powtv_mobile.data.settings

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class AppLanguageCollector(private val collector: FlowCollector<String>, private val repository: SettingsRepository) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[repository.appLanguageKey] ?: "")
    }
}
