/*
 * Turns a Preferences flow into a flow of the app language; each collect call collects the
 * upstream anew through an AppLanguageCollector.
 */
package com.jalranor.powtv_mobile.data.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class AppLanguageFlow(private val upstream: Flow<Preferences>, private val repository: SettingsRepository) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(AppLanguageCollector(collector, repository))
    }
}
