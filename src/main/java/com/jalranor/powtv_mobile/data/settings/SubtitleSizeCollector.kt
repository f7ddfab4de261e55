/*
 * Forwards each Preferences snapshot downstream as a subtitle size that is always one of 14, 18,
 * 22 or 28.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class SubtitleSizeCollector(
    private val collector: FlowCollector<Int>,
    private val repository: SettingsRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key and an unsupported value both end as 18: a stored 20 becomes 18, while a
        // stored 22 passes through unchanged.
        val raw = value[repository.subtitleSizeKey] ?: 18
        // Unsupported stored sizes fall back to 18
        val normalized = if (raw in intArrayOf(14, 18, 22, 28)) raw else 18
        collector.emit(normalized)
    }
}
