/*
 * Scrolls the episode row to the resume episode's position, using the current values of both
 * states.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import com.jalranor.powtv_mobile.ui.viewmodel.EpisodeUi

/**
 * Scroll TV details episode row to current resume episode (or first item fallback).
 */
internal suspend fun scrollToResumeEpisode(
    resumeEpisodeIdState: State<Int?>,
    episodesState: State<List<EpisodeUi>>,
    episodeRowState: LazyListState
) {
    val resumeEpisodeId = resumeEpisodeIdState.value
    // The index is -1 when there is no resume id or no episode matches it.
    val index = resumeEpisodeId?.let { epId ->
        episodesState.value.indexOfFirst { it.id == epId }
    } ?: -1
    // Scroll failures are swallowed.
    runCatching {
        if (index > 0) episodeRowState.scrollToItem(index)
        else episodeRowState.scrollToItem(0)
    }
}
