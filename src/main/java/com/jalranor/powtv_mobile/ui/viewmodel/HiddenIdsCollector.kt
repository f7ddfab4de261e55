/*
 * Each emitted set of integer ids replaces the view model's series value with traktItems built
 * from it, using the fixed hidden set and order.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class HiddenIdsCollector(
    private val viewModel: SeriesViewModel,
    private val hidden: Set<String>,
    private val order: String
) : FlowCollector<Set<Int>> {
    override suspend fun emit(value: Set<Int>) {
        viewModel._series.value = viewModel.traktItems(value, hidden, order)
    }
}
