package com.jalranor.powtv_mobile.data.playback.engine

/**
 * Maximum number of player-level reconnect attempts per error category.
 *
 * Permanent failures and live-window / provider-limit errors return 0. Transient
 * failures get a larger budget for live streams than for other playback.
 */
object LiveRetryBudget {
    fun maxPlayerRetries(category: PlaybackErrorCategory, isLive: Boolean): Int =
        when (category) {
            // A budget of 0 means no player-level reconnect. This covers every permanent category
            // plus LIVE_WINDOW, which LivePaneRecovery restarts at the live edge instead.
            PlaybackErrorCategory.HTTP_AUTH,
            PlaybackErrorCategory.DECODER,
            PlaybackErrorCategory.DRM,
            PlaybackErrorCategory.FORMAT_UNSUPPORTED,
            PlaybackErrorCategory.CLEAR_TEXT_BLOCKED,
            PlaybackErrorCategory.SSL,
            PlaybackErrorCategory.PROVIDER_LIMIT,
            PlaybackErrorCategory.LIVE_WINDOW,
            -> 0

            // Live streams always get at least as many attempts as other playback.
            PlaybackErrorCategory.EMPTY_RESPONSE -> if (isLive) 3 else 1

            PlaybackErrorCategory.HTTP_SERVER -> if (isLive) 6 else 4

            PlaybackErrorCategory.NETWORK -> if (isLive) 6 else 5

            PlaybackErrorCategory.SOURCE_MALFORMED -> if (isLive) 4 else 1

            PlaybackErrorCategory.UNKNOWN -> if (isLive) 4 else 3
        }
}
