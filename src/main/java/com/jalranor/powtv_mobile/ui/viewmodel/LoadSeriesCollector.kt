/*
 * Filters each emitted playlist to series outside hidden groups, sorts it on the Default
 * dispatcher through the view model's sortItems with the given order, then publishes it as the
 * series list.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class LoadSeriesCollector(
    private val viewModel: SeriesViewModel,
    private val hidden: Set<String>,
    private val order: String
) : FlowCollector<List<PlaylistItem>> {
    override suspend fun emit(list: List<PlaylistItem>) {
        val sorted = withContext(Dispatchers.Default) {
            viewModel.sortItems(list
                .filter { it.streamType == StreamType.SERIES }
                .let { raw ->
                    raw.withoutHiddenGroups(hidden)
                }, order)
        }
        val seen = HashSet<Int>()
        // The first item per localId wins, so the sort order decides which duplicate is kept.
        viewModel._series.value = sorted.filter { seen.add(it.localId) }
    }
}
