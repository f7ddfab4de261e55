/*
 * Builds a no-argument click callback that, when run, switches the details view model to the
 * source of one cross-profile alternate.
 */
package com.jalranor.powtv_mobile.ui.screens.details

import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel

internal fun CrossProfileAlternateSelectAction(
    viewModel: DetailsViewModel,
    alternate: DetailsViewModel.CrossProfileAlternate
): () -> Unit {
    return object : () -> Unit {
        override fun invoke() {
            viewModel.selectSource(alternate.item.localId)
        }
    }
}
