/*
 * Names the three mutually exclusive states a live overlay can take.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

enum class LiveOverlayMode {
    Hidden,
    Channels,
    Categories
}
