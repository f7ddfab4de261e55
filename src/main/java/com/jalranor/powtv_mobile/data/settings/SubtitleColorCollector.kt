/*
 * Forwards each Preferences snapshot downstream as the stored subtitle color Int, substituting -1
 * when the key has no value.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class SubtitleColorCollector(
    private val collector: FlowCollector<Int>,
    private val repository: SettingsRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[repository.subtitleColorKey] ?: -1)
    }
}
