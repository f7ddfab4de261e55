/*
 * Callable wrapper that suspends while the view model loads the playlist items of one category and
 * returns them as they come.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel

internal class FetchCategoryChannels(private val viewModel: LiveTvViewModel) {
    suspend operator fun invoke(category: String): List<PlaylistItem> = viewModel.fetchCategoryChannels(category)
}
