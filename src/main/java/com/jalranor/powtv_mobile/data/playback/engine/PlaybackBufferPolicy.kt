/*
 * Buffer durations in milliseconds, built by PlaybackBufferPolicies for live and multiview
 * playback.
 */
package com.jalranor.powtv_mobile.data.playback.engine

data class PlaybackBufferPolicy(
    val minBufferMs: Int,
    val maxBufferMs: Int,
    val bufferForPlaybackMs: Int,
    val bufferForPlaybackAfterRebufferMs: Int,
)
