package com.jalranor.powtv_mobile.ui.components

import android.net.Uri
import com.jalranor.powtv_mobile.data.subtitle.SubtitleOption

/**
 * Source of online subtitles for [TrackSelectionDialog]: searches for the item being played and
 * downloads a chosen file to a local [Uri] the player can load.
 */
interface OnlineSubtitleHandler {
    suspend fun search(): Result<List<SubtitleOption>>

    suspend fun download(fileId: Long): Result<Uri>
}
