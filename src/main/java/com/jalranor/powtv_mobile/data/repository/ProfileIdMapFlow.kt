/*
 * Turns a flow of nullable profiles into a flow of their ids, emitting null whenever the upstream
 * profile is null.
 */
package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.Profile

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps an active [Profile] to its id.
 */
public class ProfileIdMapFlow(private val upstream: Flow<Profile?>) : Flow<String?> {  
  override suspend fun collect(collector: FlowCollector<String?>) {
    // A new wrapper is made on each collect call, so separate collectors share no state.
    upstream.collect(ProfileIdMapCollector(collector))
  }
}
