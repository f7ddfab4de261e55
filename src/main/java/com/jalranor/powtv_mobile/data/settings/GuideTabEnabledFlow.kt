/*
 * Exposes the Guide tab flag as a Flow by collecting the source through GuideTabEnabledCollector
 * on every collect call.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Styring av Guide-tab. Default = true. */
class GuideTabEnabledFlow(
    private val source: Flow<Preferences>,
    private val repository: SettingsRepository,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Equal values repeat unfiltered.
        source.collect(GuideTabEnabledCollector(collector, repository))
    }
}
