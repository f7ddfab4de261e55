/*
 * Forwards each Preferences snapshot downstream as the stored default launch page, emitting "home"
 * when the key is absent so downstream never receives null.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class DefaultLaunchPageCollector(
    private val collector: FlowCollector<String>,
    private val repository: SettingsRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[repository.defaultLaunchPageKey] ?: "home")
    }
}
