/*
 * Each emitted id set becomes section items through the view model and is stored as the Trakt
 * history items.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import kotlinx.coroutines.flow.FlowCollector

internal class TraktHistoryItemsCollector(
    private val vm: MoviesViewModel,
) : FlowCollector<Set<Int>> {
    override suspend fun emit(value: Set<Int>) {
        vm._traktHistoryItems.value = vm.traktSectionItems(value)
    }
}
