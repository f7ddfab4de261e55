/*
 * Turns each DataStore Preferences snapshot into the repository's warmup flag and passes it
 * downstream, emitting false while the key is absent.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class InitialWarmupDoneCollector(
    private val collector: FlowCollector<Boolean>,
    private val repository: SettingsRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Every snapshot is emitted, including ones where only unrelated keys changed.
        collector.emit(value[repository.warmupKey] ?: false)
    }
}
