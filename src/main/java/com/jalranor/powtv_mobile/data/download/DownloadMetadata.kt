/*
 * Describes a download as an immutable value: title, poster URL and StreamType must be given,
 * while the series, episode, container and id fields have defaults.
 */
package com.jalranor.powtv_mobile.data.download

import com.jalranor.powtv_mobile.data.model.StreamType

data class DownloadMetadata(
    val title: String,
    val posterUrl: String?,
    val type: StreamType,
    val seriesId: String? = null,
    val seriesName: String? = null,
    val season: Int? = null,
    val episode: Int? = null,
    val containerExtension: String? = null,
    val originalId: String = "",
    val localItemId: Int? = null,
    val episodeStreamId: Int? = null,
)
