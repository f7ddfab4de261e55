/*
 * Reads the repository's language-chosen key from each Preferences snapshot and emits it
 * downstream, treating a missing key as false.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class LanguageChosenCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: SettingsRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Repeats are not filtered, so unchanged values are emitted again.
        collector.emit(value[repository.languageChosenKey] ?: false)
    }
}
