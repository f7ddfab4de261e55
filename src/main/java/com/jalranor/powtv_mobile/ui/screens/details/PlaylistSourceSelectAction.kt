/*
 * Builds a click callback that selects a playlist source on the details view model by its local
 * id.
 */
package com.jalranor.powtv_mobile.ui.screens.details

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel

internal fun PlaylistSourceSelectAction(viewModel: DetailsViewModel, src: PlaylistItem): () -> Unit {
    return object : () -> Unit {
        override fun invoke() {
            viewModel.selectSource(src.localId)
        }
    }
}
