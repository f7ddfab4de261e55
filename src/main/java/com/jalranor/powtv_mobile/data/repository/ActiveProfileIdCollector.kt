package com.jalranor.powtv_mobile.data.repository

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

/**
 * Extracts the active profile id from preferences, mapping a missing or
 * blank value to null.
 *
 * @param repository source of the [PlaylistRepository.activeUserProfileIdPref] key.
 */
public class ActiveProfileIdCollector(  
  private val repository: PlaylistRepository,
  private val collector: FlowCollector<String?>
) : FlowCollector<Preferences> {  
  override suspend fun emit(it: Preferences) {
    val id = it[repository.activeUserProfileIdPref]
    // Whitespace-only values are treated like a missing key, so downstream only needs a null
    // check.
    collector.emit(if (id.isNullOrBlank()) null else id)
  }
}
