/*
 * Turns each preference snapshot into the general decoder mode as an integer.
 */
package com.jalranor.powtv_mobile.data.settings

class DecoderModeCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Int>,
    private val repository: SettingsRepository
) : kotlinx.coroutines.flow.FlowCollector<androidx.datastore.preferences.core.Preferences> {
    /**
     * If decoderModeKey is missing, 0 is emitted: a snapshot without the key gives 0, and a stored
     * 2 gives 2.
     */
    override suspend fun emit(value: androidx.datastore.preferences.core.Preferences) = collector.emit(value[repository.decoderModeKey] ?: 0)
}
