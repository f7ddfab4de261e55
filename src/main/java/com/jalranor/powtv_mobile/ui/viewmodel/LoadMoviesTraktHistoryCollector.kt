/*
 * Each emitted set of Int ids replaces the movies list with what traktItems builds from those ids,
 * the fixed hidden set and the order string.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoviesTraktHistoryCollector(
    private val viewModel: MoviesViewModel,
    private val hidden: Set<String>,
    private val order: String,
) : FlowCollector<Set<Int>> {
    override suspend fun emit(value: Set<Int>) {
        viewModel._movies.value =
            viewModel.traktItems(
                value,
                hidden,
                order,
            )
    }
}
