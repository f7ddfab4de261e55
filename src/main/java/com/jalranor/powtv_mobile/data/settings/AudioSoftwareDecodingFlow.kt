/*
 * Maps a Preferences flow to the audio software decoding flag; every collect call starts its own
 * upstream collection through an AudioSoftwareDecodingCollector.
 */
package com.jalranor.powtv_mobile.data.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class AudioSoftwareDecodingFlow(private val upstream: Flow<Preferences>, private val repository: SettingsRepository) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(AudioSoftwareDecodingCollector(collector, repository))
    }
}
