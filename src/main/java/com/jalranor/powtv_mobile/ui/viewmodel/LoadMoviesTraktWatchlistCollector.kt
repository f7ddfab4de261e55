/*
 * Every emitted set of Int ids republishes the movies list built by traktItems, using the hidden
 * set and order fixed at construction.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoviesTraktWatchlistCollector(
    private val viewModel: MoviesViewModel,
    private val hidden: Set<String>,
    private val order: String,
) : FlowCollector<Set<Int>> {
    override suspend fun emit(value: Set<Int>) {
        viewModel._movies.value = viewModel.traktItems(
            value,
            hidden,
            order,
        )
    }
}
