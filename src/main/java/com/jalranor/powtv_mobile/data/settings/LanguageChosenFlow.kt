/*
 * Exposes the language-chosen flag as a Flow<Boolean>; each collect call starts a fresh upstream
 * collection wrapped in a LanguageChosenCollector, with no buffering.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LanguageChosenFlow(
    private val upstream: Flow<Preferences>,
    private val repository: SettingsRepository,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(LanguageChosenCollector(collector, repository))
    }
}
