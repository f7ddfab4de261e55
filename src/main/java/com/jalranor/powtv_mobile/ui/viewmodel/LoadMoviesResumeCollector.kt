/*
 * Builds the movies list from partially watched playback progress, newest update first. It loads
 * the matching items from the repository on the IO dispatcher and publishes only those whose
 * stream type is MOVIE. Each emission fully replaces the view model's movies value.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import com.jalranor.powtv_mobile.data.playback.PlaybackProgress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoviesResumeCollector(
  private val viewModel: MoviesViewModel,
) : FlowCollector<List<PlaybackProgress>> {
  override suspend fun emit(value: List<PlaybackProgress>) {
    val progressItems = mutableListOf<PlaylistItem>()
    // Partially watched entries, most recently updated first
    val progressList =
      value
        .filter { it.durationMs > 0L && it.positionMs in 3_000L..(it.durationMs - 10_000L) }
        .sortedByDescending { it.updatedAtMs }
    val ids = progressList.map { it.localId }
    val items =
      if (ids.isEmpty()) {
        // Skips the repository call when no progress entry passes the filter, which publishes an
        // empty list.
        emptyList()
      } else {
        withContext(Dispatchers.IO) { viewModel.repository.getItemsByIds(ids) }
      }
    val itemsById = items.associateBy { it.localId }
    progressList.forEach { progress ->
      val item = itemsById[progress.localId] ?: return@forEach
      if (item.streamType == StreamType.MOVIE) progressItems.add(item)
    }
    // distinctBy keeps the first, most recently updated, item for a repeated localId.
    viewModel._movies.value = progressItems.distinctBy { it.localId }
  }
}
