package com.jalranor.powtv_mobile.data.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Triggers a playlist status check for each emitted profile id.
 *
 * @param scope the launching coroutine scope.
 * @param repository calls [PlaylistRepository.checkActivePlaylistStatus].
 */
internal class PlaylistStatusCollector(
  private val scope: CoroutineScope,
  private val repository: PlaylistRepository
) : FlowCollector<String?> {  
  /**
   * Each emission, null ids included, runs one check; the emitted id is not passed to it.
   */
  override suspend fun emit(value: String?) {
    // Failures of the check are ignored.
    runCatching {
      repository.checkActivePlaylistStatus()
    }
  }
}
