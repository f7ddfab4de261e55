/*
 * Enumerates three overlay states for the live TV screen: Hidden, Channels and Categories.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

internal enum class LiveOverlayMode {
    Hidden,
    Channels,
    Categories
}
