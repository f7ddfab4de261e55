package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Flow dont chaque émission est la liste de [upstream] filtrée aux seules chaînes live. */
class LiveOnlyFlow(private val upstream: Flow<List<PlaylistItem>>) :
    Flow<List<PlaylistItem>> {
  /**
   * Each collect call collects upstream again. A list with no live channels is still emitted, as
   * an empty list.
   */
  override suspend fun collect(collector: FlowCollector<List<PlaylistItem>>) {
    upstream.collect(LiveOnlyCollector(collector))
  }
}
