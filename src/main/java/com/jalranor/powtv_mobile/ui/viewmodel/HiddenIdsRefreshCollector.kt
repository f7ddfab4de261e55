/*
 * Does the same as HiddenIdsCollector: every emitted id set overwrites the series value with
 * traktItems(value, hidden, order), so only the latest emission remains.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class HiddenIdsRefreshCollector(
    private val viewModel: SeriesViewModel,
    private val hidden: Set<String>,
    private val order: String
) : FlowCollector<Set<Int>> {
    override suspend fun emit(value: Set<Int>) {
        viewModel._series.value = viewModel.traktItems(value, hidden, order)
    }
}
