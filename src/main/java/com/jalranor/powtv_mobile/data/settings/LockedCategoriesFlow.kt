/*
 * Turns a Preferences flow into a Flow<Set<String>> for the given key: each collect call routes
 * upstream snapshots through a new LockedCategoriesCollector, which uses the repository's decode.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LockedCategoriesFlow(
    private val upstream: Flow<Preferences>,
    private val repository: SettingsRepository,
    private val key: Preferences.Key<String>,
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(LockedCategoriesCollector(collector, repository, key))
    }
}
