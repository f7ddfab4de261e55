package com.jalranor.powtv_mobile.data.playback.engine

/**
 * Pure buffer-policy selection for live playback, with a smaller buffer cap on
 * low-RAM devices.
 */
object PlaybackBufferPolicies {
    /**
     * On low-RAM devices the cap is halved (50 s to 25 s) and the minimum drops from 12 s to 8 s.
     * Start thresholds stay the same.
     */
    fun forLive(lowRam: Boolean): PlaybackBufferPolicy = if (lowRam) {
        PlaybackBufferPolicy(
            minBufferMs = 8_000,
            maxBufferMs = 25_000,
            bufferForPlaybackMs = 1_500,
            bufferForPlaybackAfterRebufferMs = 2_000,
        )
    } else {
        PlaybackBufferPolicy(
            minBufferMs = 12_000,
            maxBufferMs = 50_000,
            bufferForPlaybackMs = 1_500,
            bufferForPlaybackAfterRebufferMs = 2_000,
        )
    }

    /**
     * Multiview live playback: same minimum and start buffers as [forLive], with a larger
     * cap and a longer rebuffer threshold.
     */
    fun forLiveMultiview(lowRam: Boolean): PlaybackBufferPolicy = if (lowRam) {
        PlaybackBufferPolicy(
            minBufferMs = 8_000,
            maxBufferMs = 30_000,
            bufferForPlaybackMs = 1_500,
            bufferForPlaybackAfterRebufferMs = 2_500,
        )
    } else {
        PlaybackBufferPolicy(
            minBufferMs = 12_000,
            maxBufferMs = 60_000,
            bufferForPlaybackMs = 1_500,
            bufferForPlaybackAfterRebufferMs = 3_000,
        )
    }
}
