package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences

/**
 * Stream av dekodede kategorier lagret under den gitte nøkkelen.
 * Manglende verdi dekodes som tom streng.
 */
class HiddenCategoriesFlow(
    private val source: kotlinx.coroutines.flow.Flow<Preferences>,
    private val owner: SettingsRepository,
    private val key: Preferences.Key<String>,
) : kotlinx.coroutines.flow.Flow<Set<String>> {
    /**
     * The caller supplies the key, so this class serves any category key; each collection
     * resubscribes.
     */
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Set<String>>) {
        source.collect(HiddenCategoriesCollector(collector, owner, key))
    }
}
