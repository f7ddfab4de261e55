/*
 * Turns the recently played progress list into live channel items, in the same order as the
 * progress entries, and refreshes the displayed channels when the recent tab is selected.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.playback.PlaybackProgress
import kotlinx.coroutines.flow.FlowCollector

internal class RecentChannelsCollector(
  private val viewModel: LiveTvViewModel,
) : FlowCollector<List<PlaybackProgress>> {
  override suspend fun emit(value: List<PlaybackProgress>) {
    val ids = value.map { it.localId }
    if (ids.isEmpty()) {
      viewModel._recentChannels.value = emptyList()
    } else {
      val all = viewModel.repository.getItemsByIds(ids)
      // Order follows ids, e.g. ids [b, a] yield b before a; non-live items are removed.
      viewModel._recentChannels.value =
          all.filter { it.streamType == StreamType.LIVE }.sortedBy { ids.indexOf(it.localId) }
    }

    // REFRESH UI SI ONGLET RÉCEMMENT ACTIF
    if (viewModel._selectedCategory.value == viewModel.strRecentlyWatched) {
      viewModel._channels.value = viewModel._recentChannels.value
    }
  }
}
