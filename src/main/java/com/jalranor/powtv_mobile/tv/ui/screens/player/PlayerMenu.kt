package com.jalranor.powtv_mobile.tv.ui.screens.player

/** Which overlay menu is open on the TV player. */
enum class PlayerMenu {
    /**
     * NONE stands for no open overlay, so the state needs no null.
     */
    NONE,
    AUDIO,
    SUBTITLE,
    ASPECT,
}
