/*
 * Decodes the string under key from each Preferences snapshot via owner.decode and forwards the
 * resulting set.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences

class HiddenCategoriesCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Set<String>>,
    private val owner: SettingsRepository,
    private val key: Preferences.Key<String>,
) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Errors thrown by decode propagate out of emit.
        collector.emit(owner.decode(value[key].orEmpty()))
    }
}
