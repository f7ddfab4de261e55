/*
 * Turns each preference snapshot into the series decoder mode, falling back to the general decoder
 * mode passed through repository.migrateLegacy.
 */
package com.jalranor.powtv_mobile.data.settings

class DecoderModeSeriesCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Int>,
    private val repository: SettingsRepository
) : kotlinx.coroutines.flow.FlowCollector<androidx.datastore.preferences.core.Preferences> {
    override suspend fun emit(value: androidx.datastore.preferences.core.Preferences) {
        // migrateLegacy runs only when decoderModeSeriesKey is missing, and it gets null if
        // decoderModeKey is missing too.
        collector.emit(value[repository.decoderModeSeriesKey] ?: value[repository.decoderModeKey].let { repository.migrateLegacy(it) })
    }
}
