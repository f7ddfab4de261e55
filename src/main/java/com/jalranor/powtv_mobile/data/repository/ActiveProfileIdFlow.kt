package com.jalranor.powtv_mobile.data.repository

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Extracts the active profile id from preferences, mapping a missing or
 * blank value to null.
 *
 * @param repository source of the [PlaylistRepository.activeUserProfileIdPref] key.
 */
public class ActiveProfileIdFlow(  
  private val repository: PlaylistRepository,
  private val upstream: Flow<Preferences>
) : Flow<String?> {  
  override suspend fun collect(collector: FlowCollector<String?>) {
    // One id per preferences emission, so changes to unrelated keys re-emit the same id; nothing
    // filters repeats here.
    upstream.collect(ActiveProfileIdCollector(repository, collector))
  }
}
