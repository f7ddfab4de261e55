/*
 * Turns the upstream Preferences flow into a non-null launch-page Flow; each collect call routes
 * upstream snapshots through a new DefaultLaunchPageCollector, which supplies the "home" fallback.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DefaultLaunchPageFlow(
    private val upstream: Flow<Preferences>,
    private val repository: SettingsRepository,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(DefaultLaunchPageCollector(collector, repository))
    }
}
