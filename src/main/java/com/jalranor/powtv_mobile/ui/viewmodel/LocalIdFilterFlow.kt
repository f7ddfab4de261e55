/*
 * Presents a progress flow narrowed to one localId: collecting it collects the upstream through a
 * LocalIdFilterCollector, so filtering happens on each emission and nothing is kept between
 * collections.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.playback.PlaybackProgress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LocalIdFilterFlow(
    private val upstream: Flow<List<PlaybackProgress>>,
    private val localId: Int,
) : Flow<List<PlaybackProgress>> {
    override suspend fun collect(collector: FlowCollector<List<PlaybackProgress>>) {
        upstream.collect(LocalIdFilterCollector(collector, localId))
    }
}
