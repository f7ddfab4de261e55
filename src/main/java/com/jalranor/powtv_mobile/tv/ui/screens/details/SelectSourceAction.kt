package com.jalranor.powtv_mobile.tv.ui.screens.details

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel

/** Selects the given source unless it is already the selected one. */
internal class SelectSourceAction(
    private val isSelected: Boolean,
    private val viewModel: DetailsViewModel,
    private val src: PlaylistItem,
) : () -> Unit {

    override fun invoke() {
        // Choosing the source that is already selected does nothing. isSelected is fixed when the
        // action is built.
        if (!isSelected) viewModel.selectSource(src.localId)
    }
}
