package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Tidsstempel for siste import for gitt profil. 0 når ingen er lagret. */
class ImportTimestampFlow(
    private val source: Flow<Preferences>,
    private val repository: SettingsRepository,
    private val profileId: String,
) : Flow<Long> {
    /**
     * A fresh collector per collection; profileId is bound once, so another profile needs a new
     * instance.
     */
    override suspend fun collect(collector: FlowCollector<Long>) {
        source.collect(ImportTimestampCollector(collector, repository, profileId))
    }
}
