package com.jalranor.powtv_mobile.data.repository

import kotlinx.coroutines.flow.FlowCollector

/**
 * Schedules (or reschedules) the [PlaylistSyncWorker] for each sync interval
 * emitted for the active profile.
 *
 * @param repository provides the context for scheduling.
 */
internal class SyncIntervalCollector(private val repository: PlaylistRepository) : FlowCollector<Int> {  
  override suspend fun emit(value: Int) {
    // Runs on every emission, even a repeated interval, so scheduling repeats unchanged.
    PlaylistSyncWorker.schedule(repository.context, value)
  }
}
