/*
 * Holds one playlist item and, when executed, asks the view model to refresh alternates for it.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class AlternatesRefresher(
    private val viewModel: DetailsViewModel,
    private val selected: PlaylistItem,
) {
    suspend fun execute() {
        viewModel.refreshAlternates(selected)
    }
}
