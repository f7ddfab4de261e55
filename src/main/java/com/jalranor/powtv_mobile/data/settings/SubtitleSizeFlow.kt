/*
 * Exposes the subtitle size as a Flow of Int; each collect call subscribes to upstream Preferences
 * through a new SubtitleSizeCollector, which keeps sizes within the supported set.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SubtitleSizeFlow(
    private val upstream: Flow<Preferences>,
    private val repository: SettingsRepository,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(SubtitleSizeCollector(collector, repository))
    }
}
