/*
 * Maps upstream Preferences to the active profile id: each collect call wraps the downstream
 * collector in a new ActiveUserProfileIdCollector and collects upstream through it.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ActiveUserProfileIdFlow(
    private val upstream: Flow<Preferences>,
    private val repository: SettingsRepository,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(ActiveUserProfileIdCollector(collector, repository))
    }
}
