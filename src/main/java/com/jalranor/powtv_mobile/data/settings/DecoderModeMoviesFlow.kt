/*
 * Exposes the movies decoder mode as a cold Int flow. Each collect subscribes to the upstream flow
 * and wraps the caller in a new DecoderModeMoviesCollector.
 */
package com.jalranor.powtv_mobile.data.settings

class DecoderModeMoviesFlow(
    private val flow: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>,
    private val repository: SettingsRepository
) : kotlinx.coroutines.flow.Flow<Int> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Int>) {
        flow.collect(DecoderModeMoviesCollector(collector, repository))
    }
}
