package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Upstream is untyped, so the collector decides how each value becomes a list. Every collect call
 * re-collects upstream from the start.
 */
class LiveTvViewModelMappedFlow(
    private val upstream: Flow<*>
) : Flow<List<PlaylistItem>> {
    override suspend fun collect(collector: FlowCollector<List<PlaylistItem>>) {
        // Each upstream value is mapped to a channel list and re-emitted downstream
        upstream.collect(LiveTvViewModelMappedCollector(collector))
    }
}
