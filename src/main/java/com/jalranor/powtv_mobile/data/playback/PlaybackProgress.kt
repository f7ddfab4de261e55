package com.jalranor.powtv_mobile.data.playback

/** Resume data for one item; series episodes also carry [seriesId] and [episodeId]. */
data class PlaybackProgress(
  val localId: Int,
  val positionMs: Long,
  val durationMs: Long,
  val updatedAtMs: Long,
  val seriesId: String? = null,
  val episodeId: Int? = null,
  val watched: Boolean = false,
)
