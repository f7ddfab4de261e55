/*
 * Exposes one profile's import ETag as a Flow; each collect runs the source through
 * ImportEtagCollector bound to that profileId.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Etag fra forrige import for gitt profil, eller null. */
class ImportEtagFlow(
    private val source: Flow<Preferences>,
    private val repository: SettingsRepository,
    private val profileId: String,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Null values are emitted, not filtered.
        source.collect(ImportEtagCollector(collector, repository, profileId))
    }
}
