package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.Profile

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps an active [Profile] to its id.
 */
public class ProfileIdMapCollector(private val collector: FlowCollector<String?>) : FlowCollector<Profile?> {  
  /**
   * Null in, null out; the id is not checked for blankness here.
   */
  override suspend fun emit(it: Profile?) = collector.emit(it?.id)
}
