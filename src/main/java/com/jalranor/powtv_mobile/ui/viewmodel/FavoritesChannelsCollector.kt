/*
 * Mirrors emitted favorites lists into the view model's displayed channels.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import kotlinx.coroutines.flow.FlowCollector

internal class FavoritesChannelsCollector(
  private val viewModel: LiveTvViewModel,
) : FlowCollector<List<PlaylistItem>> {
  override suspend fun emit(value: List<PlaylistItem>) {
    // Lists emitted while another category is selected are discarded, not kept.
    if (viewModel._selectedCategory.value == viewModel.strFavorites) {
      viewModel._channels.value = value
    }
  }
}
