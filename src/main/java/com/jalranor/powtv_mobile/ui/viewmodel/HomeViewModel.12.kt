package com.jalranor.powtv_mobile.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.jalranor.powtv_mobile.data.model.PlaylistItem

/**
 * As a ViewModel, instances outlive configuration changes such as screen rotation.
 */
class HomeViewModel : ViewModel() {

    // Resume state for a Trakt item: the playlist entry, its kind, episode position and watch progress.
    data class TraktResumeUi(
        val item: PlaylistItem,
        val isMovie: Boolean,
        val season: Int?,
        val episode: Int?,
        val progress: Double
    )

}
