package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.Profile

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps an active [Profile] (or null) to its [Profile.updateInterval],
 * defaulting to 24 when there is no active profile.
 */
public class UpdateIntervalFlow(private val upstream: Flow<Profile?>) : Flow<Int> {  
  override suspend fun collect(collector: FlowCollector<Int>) {
    // One interval per profile emission, so equal intervals can reach downstream repeatedly.
    upstream.collect(UpdateIntervalCollector(collector))
  }
}
