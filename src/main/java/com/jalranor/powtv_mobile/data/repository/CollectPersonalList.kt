package com.jalranor.powtv_mobile.data.repository

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.model.Profile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Emit the personal-list items of the given profile (empty id when there is none) into the collector.
 */
suspend fun PlaylistRepository.collectPersonalList(
    collector: FlowCollector<List<PlaylistItem>>,
    profile: Profile?
) {
    val id = profile?.id ?: ""
    // emitAll forwards every list from the DAO, so this suspends until that source ends or
    // collection is cancelled.
    collector.emitAll(playlistDao.getPersonalList(id))
}
