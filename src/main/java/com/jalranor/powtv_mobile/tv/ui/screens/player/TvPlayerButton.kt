package com.jalranor.powtv_mobile.tv.ui.screens.player

/**
 * The control-bar buttons of the TV player.
 */
internal enum class TvPlayerButton {
    REWIND,
    PLAY_PAUSE,
    FORWARD,
    AUDIO,
    SUBTITLE,
    ASPECT,
    EPISODES,
    RECORD,
    INFO,
}
