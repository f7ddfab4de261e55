package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.Profile

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a [Profile] (or null) down to its id.
 */
public class ProfileIdFlow(private val upstream: Flow<Profile?>) : Flow<String?> {  
  override suspend fun collect(collector: FlowCollector<String?>) {
    // This flow adds no buffering or sharing; each collect call collects upstream once.
    upstream.collect(ProfileIdCollector(collector))
  }
}
