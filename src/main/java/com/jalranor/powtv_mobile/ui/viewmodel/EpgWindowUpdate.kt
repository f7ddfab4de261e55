package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import kotlinx.coroutines.flow.first

internal suspend fun LiveTvViewModel.applyEpgWindow(
    triple: Triple<List<PlaylistItem>, Map<String, String>, Long>,
) {
    val (vis, idIndex, now) = triple
    // Read once, so the blank check and the fetch use the same profile.
    val currentProfileId = currentProfileId
    // Without a profile, with EPG hidden or with no channels, clear the EPG state.
    if (currentProfileId.isBlank() || !_showEpg.value || vis.isEmpty()) {
        resolvedByLocalId = emptyMap()
        _epgWindow.value = emptyMap()
        return
    }
    // Each channel can add its own id and the id matched by name, so there can be two entries per
    // channel.
    val ids = HashSet<String>(vis.size * 2)
    vis.forEach { ch ->
        ch.id?.takeIf { it.isNotBlank() }?.let { ids.add(it) }
        idIndex[epgRepository.normalizeName(ch.name)]?.let { ids.add(it) }
    }
    // 48 hours back, 24 hours ahead.
    val windowFrom = now - 172_800_000L
    val windowTo = now + 86_400_000L
    // A failing profile lookup falls back to no offset.
    val epgOffsetHours = (runCatching { sessionRepository.activeProfile.first() }
        .getOrNull())?.epgOffsetHours ?: 0
    val fresh = epgRepository.getProgramsForChannels(
        currentProfileId,
        ids,
        windowFrom,
        windowTo,
        epgOffsetHours,
    )
    // Per channel: its own programmes, else those of the channel matched by name.
    val resolved = vis.associateTo(HashMap(vis.size)) { ch ->
        val direct = ch.id?.takeIf { it.isNotBlank() }?.let { fresh[it] }
        // An empty programme list for the channel's own id also falls back to the match by name.
        val programs = direct?.takeIf { it.isNotEmpty() } ?: run {
            val donorId = idIndex[epgRepository.normalizeName(ch.name)]
            donorId?.let { fresh[it] }.orEmpty()
        }
        // If two channels share a localId, the later one's programmes are kept.
        ch.localId to programs
    }
    resolvedByLocalId = resolved

    if (fresh != _epgWindow.value) {
        _epgWindow.value = fresh
    }
}
