/*
 * Maps each episode list from the source to a (watched, total) pair; three episodes with one
 * watched emit (1, 3).
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WatchedCountFlow(
    private val source: Flow<List<EpisodeUi>>,
) : Flow<Pair<Int, Int>> {
    override suspend fun collect(collector: FlowCollector<Pair<Int, Int>>) {
        source.collect(WatchedCountCollector(collector))
    }
}
