/*
 * Exposes one string preference as a nullable-string flow; each collect call collects upstream
 * through a new ParentalPinCollector, emitting once per snapshot.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ParentalPinFlow(
    private val upstream: Flow<Preferences>,
    private val key: Preferences.Key<String>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(ParentalPinCollector(collector, key))
    }
}
