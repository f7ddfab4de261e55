/*
 * Maps a Preferences flow to the background audio flag; each collect call subscribes to the
 * upstream anew through a BackgroundAudioEnabledCollector.
 */
package com.jalranor.powtv_mobile.data.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class BackgroundAudioEnabledFlow(private val upstream: Flow<Preferences>, private val repository: SettingsRepository) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(BackgroundAudioEnabledCollector(collector, repository))
    }
}
