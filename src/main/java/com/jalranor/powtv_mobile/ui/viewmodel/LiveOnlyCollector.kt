package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.StreamType
import kotlinx.coroutines.flow.FlowCollector

/** Collecteur qui ne transmet en aval que les chaînes live. */
class LiveOnlyCollector(private val collector: FlowCollector<List<PlaylistItem>>) :
    FlowCollector<List<PlaylistItem>> {
  /**
   * Every emission is forwarded, even when filtering leaves an empty list.
   */
  override suspend fun emit(value: List<PlaylistItem>) {
    collector.emit(value.filter { it.streamType == StreamType.LIVE })
  }
}
