/*
 * Combine step that returns the progress list as it is given; a change in the watched map still
 * makes the combined flow emit again.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.playback.PlaybackProgress
import com.jalranor.powtv_mobile.data.trakt.TraktRepository

internal class ResumeProgressTransform() {
    @Suppress("UNUSED_PARAMETER")
    suspend operator fun invoke(
        list: List<PlaybackProgress>,
        map: Map<Int, Set<TraktRepository.EpisodeKey>>
    ): List<PlaybackProgress> {
        return list
    }
}
