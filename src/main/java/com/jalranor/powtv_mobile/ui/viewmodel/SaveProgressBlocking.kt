/*
 * Writes one playback progress record by passing its arguments unchanged to the view model's
 * playback repository upsert.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.playback.PlaybackRepository

internal suspend fun GlobalPlayerViewModel.saveProgressBlocking(
    id: Int,
    positionMs: Long,
    durationMs: Long,
    now: Long,
    seriesId: String?,
    episodeId: Int?,
) {
    val repository: PlaybackRepository = playbackRepository
    // seriesId and episodeId may be null and are forwarded as given.
    repository.upsertProgress(
        id,
        positionMs,
        durationMs,
        now,
        seriesId,
        episodeId,
    )
}
