package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.Profile

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a [Profile] (or null) down to its id.
 */
public class ProfileIdCollector(private val collector: FlowCollector<String?>) : FlowCollector<Profile?> {  
  /**
   * A null profile is passed on as a null id rather than dropped.
   */
  override suspend fun emit(it: Profile?) = collector.emit(it?.id)
}
