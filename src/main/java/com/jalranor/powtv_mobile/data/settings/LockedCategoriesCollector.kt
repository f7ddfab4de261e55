/*
 * Decodes one string preference into a set of category names for each Preferences snapshot and
 * emits the decoded set downstream.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class LockedCategoriesCollector(
    private val collector: FlowCollector<Set<String>>,
    private val repository: SettingsRepository,
    private val key: Preferences.Key<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key becomes an empty string, so decode always receives a non-null value.
        val encoded = value[key] ?: ""
        collector.emit(repository.decode(encoded))
    }
}
