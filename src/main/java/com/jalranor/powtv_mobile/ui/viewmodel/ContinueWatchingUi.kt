/*
 * Pairs a PlaylistItem with its PlaybackProgress in a single value for the UI.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.data.playback.PlaybackProgress

data class ContinueWatchingUi(val item: PlaylistItem, val progress: PlaybackProgress)
