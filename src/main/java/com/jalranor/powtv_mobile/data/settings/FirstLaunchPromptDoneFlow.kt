/*
 * Exposes the first-launch-prompt flag as a Flow: each collect starts a fresh collection of the
 * source through FirstLaunchPromptDoneCollector.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** `true` når first-launch-prompten er ferdig. Default = false. */
class FirstLaunchPromptDoneFlow(
    private val source: Flow<Preferences>,
    private val repository: SettingsRepository,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Repeated equal values are not filtered.
        source.collect(FirstLaunchPromptDoneCollector(collector, repository))
    }
}
