/*
 * Turns each Preferences snapshot into the active profile id, forwarding the value stored under
 * the repository's key downstream, or null when that key is unset.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class ActiveUserProfileIdCollector(
    private val collector: FlowCollector<String?>,
    private val repository: SettingsRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[repository.activeUserProfileIdKey])
    }
}
