/*
 * Error categories that LivePaneRecovery and LiveRetryBudget map to an immediate retry, a delayed
 * retry or a failure.
 */
package com.jalranor.powtv_mobile.data.playback.engine

enum class PlaybackErrorCategory {
    NETWORK,
    HTTP_AUTH,
    HTTP_SERVER,
    PROVIDER_LIMIT,
    EMPTY_RESPONSE,
    FORMAT_UNSUPPORTED,
    DECODER,
    DRM,
    SOURCE_MALFORMED,
    LIVE_WINDOW,
    CLEAR_TEXT_BLOCKED,
    SSL,
    UNKNOWN,
    ;

    /**
     * Seven categories; LivePaneRecovery gives up on these, except PROVIDER_LIMIT and, when
     * connection-capped, HTTP_AUTH, which an earlier branch retries after a long delay.
     */
    val isPermanent: Boolean
        get() = this == HTTP_AUTH ||
            this == DECODER ||
            this == DRM ||
            this == FORMAT_UNSUPPORTED ||
            this == PROVIDER_LIMIT ||
            this == CLEAR_TEXT_BLOCKED ||
            this == SSL
}
