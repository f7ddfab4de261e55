/*
 * Delivery format of a resolved stream; isLiveProviderSession is true only for HLS, Smooth
 * Streaming, MPEG_TS_LIVE and RTSP.
 */
package com.jalranor.powtv_mobile.data.playback.engine

enum class ResolvedStreamType {
    HLS,
    DASH,
    SMOOTH_STREAMING,
    PROGRESSIVE,
    MPEG_TS_LIVE,
    RTSP,
    UNKNOWN,
    ;

    fun isLiveProviderSession(): Boolean =
        this == HLS || this == SMOOTH_STREAMING || this == MPEG_TS_LIVE || this == RTSP
}
