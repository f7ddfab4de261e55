/*
 * Exposes the subtitle color as a Flow of Int; each collect call subscribes to upstream
 * Preferences through a new SubtitleColorCollector, which applies the -1 default.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SubtitleColorFlow(
    private val upstream: Flow<Preferences>,
    private val repository: SettingsRepository,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(SubtitleColorCollector(collector, repository))
    }
}
