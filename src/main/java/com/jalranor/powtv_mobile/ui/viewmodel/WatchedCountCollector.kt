package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

// Display pair: (watched episodes in item, total episodes in item)
class WatchedCountCollector<T>(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Pair<Int, Int>>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val eps = value as List<EpisodeUi>
        val w = eps.count { it.watched }
        // Example: three episodes with two watched emit (2, 3); an empty list emits (0, 0).
        collector.emit(Pair(w, eps.size))
    }
}
