package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.Profile

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps an active [Profile] (or null) to its [Profile.updateInterval],
 * defaulting to 24 when there is no active profile.
 */
public class UpdateIntervalCollector(private val collector: FlowCollector<Int>) : FlowCollector<Profile?> {  
  /**
   * 24 applies only to a null profile; a profile's own interval passes through unchecked.
   */
  override suspend fun emit(it: Profile?) = collector.emit(it?.updateInterval ?: 24)
}
