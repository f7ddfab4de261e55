/*
 * Exposes one profile's import URL as a Flow by collecting the source through ImportUrlCollector
 * for that profileId.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences

/** URL fra forrige import for gitt profil, eller null. */
class ImportUrlFlow(
    private val source: kotlinx.coroutines.flow.Flow<Preferences>,
    private val repository: SettingsRepository,
    private val profileId: String,
) : kotlinx.coroutines.flow.Flow<String?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String?>) {
        // Nulls and repeated values pass through unfiltered.
        source.collect(ImportUrlCollector(collector, repository, profileId))
    }
}
