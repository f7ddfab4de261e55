/*
 * Wraps a downstream collector so that each emitted progress list is passed on with only the
 * entries whose localId matches the given one, and an empty result is still forwarded.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.playback.PlaybackProgress
import kotlinx.coroutines.flow.FlowCollector

internal class LocalIdFilterCollector(
    private val downstream: FlowCollector<List<PlaybackProgress>>,
    private val localId: Int,
) : FlowCollector<List<PlaybackProgress>> {
    override suspend fun emit(value: List<PlaybackProgress>) {
        downstream.emit(value.filter { it.localId == localId })
    }
}
