package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.playback.PlaybackProgress

import kotlin.ranges.coerceIn

// Joins the raw episodes with their stored playback progress and marks the active episode.
internal fun seriesEpisodes(
    rawEpisodes: List<GlobalPlayerViewModel.RawEpisode>,
    progressList: List<PlaybackProgress>,
    activeEpisodeId: Int?,
): List<PlayerEpisodeUi> = rawEpisodes.map { ep ->
    val progress = progressList.firstOrNull {
        // Both ids must match; if progressList holds duplicates, the first matching entry wins.
        it.localId == ep.seriesLocalId && it.episodeId == ep.episodeId
    }
    val isWatched = progress?.watched == true
    // Watched episodes count as complete; otherwise position / duration, clamped to [0, 1].
    val progressFraction = when {
        isWatched -> 1f
        // A zero or negative duration skips the division, so no NaN or infinity results; e.g.
        // 30000 of 120000 ms gives 0.25.
        progress != null && progress.durationMs > 0L ->
            (progress.positionMs.toFloat() / progress.durationMs.toFloat()).coerceIn(0f, 1f)
        else -> 0f
    }
    PlayerEpisodeUi(
        ep.episodeId,
        ep.season,
        ep.episodeNum,
        ep.title,
        ep.imageUrl,
        ep.streamUrl,
        ep.seriesLocalId,
        progressFraction,
        isWatched,
        activeEpisodeId != null && ep.episodeId == activeEpisodeId,
    )
}
