/*
 * Decodes the string stored under the given key into a list with the repository's decodeList and
 * forwards it; an unset key passes an empty string to decodeList.
 */
package com.jalranor.powtv_mobile.data.settings

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class CategoryOrderCollector(private val collector: FlowCollector<List<String>>, private val repository: SettingsRepository, private val key: androidx.datastore.preferences.core.Preferences.Key<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(repository.decodeList(value[key] ?: ""))
    }
}
