/*
 * On each playlist update signal, empties rawTrending and then calls refresh on the view model.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import kotlinx.coroutines.flow.FlowCollector

internal class PlaylistUpdatesCollector(
    private val viewModel: SeriesViewModel,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel.rawTrending = emptyList()
        viewModel.refresh()
    }
}
