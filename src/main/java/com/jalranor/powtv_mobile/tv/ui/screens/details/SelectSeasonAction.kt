/*
 * Returns a callback that forwards the given season to viewModel.selectSeason when invoked.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel

internal fun SelectSeasonAction(viewModel: DetailsViewModel, season: Int): () -> Unit = {
    viewModel.selectSeason(season)
}
