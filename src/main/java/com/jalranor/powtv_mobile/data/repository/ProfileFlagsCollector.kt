package com.jalranor.powtv_mobile.data.repository

import kotlinx.coroutines.flow.FlowCollector

/**
 * Applies profile flags for each incoming pair whose second value is not blank.
 *
 * @param repository calls [PlaylistRepository.applyProfileFlags].
 */
internal class ProfileFlagsCollector(private val repository: PlaylistRepository) : FlowCollector<Pair<String, String>> {  
  override suspend fun emit(value: Pair<String, String>) {
    val (id, message) = value
    // A blank second value, such as the fallback from defaultProfileFields when profileId is null,
    // skips the call.
    if (message.isNotBlank()) {
      repository.applyProfileFlags(id, message)
    }
  }
}
