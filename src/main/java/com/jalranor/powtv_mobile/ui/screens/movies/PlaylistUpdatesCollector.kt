/*
 * On each playlist update signal, empties the view model's raw trending list and then calls
 * refresh.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import kotlinx.coroutines.flow.FlowCollector

internal class PlaylistUpdatesCollector(
    private val vm: MoviesViewModel,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        vm.rawTrending = emptyList()
        vm.refresh()
    }
}
