/*
 * A suspending wrapper that returns the channels the view model fetches for the given category id.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel

internal suspend fun loadCategoryChannels(viewModel: LiveTvViewModel, id: String): List<PlaylistItem> {
    return viewModel.fetchCategoryChannels(id)
}
