/*
 * Tells the callback that the sidebar is visible exactly when the overlay mode is not Hidden.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.runtime.MutableState

internal suspend fun sidebarVisibilityEffect(
    onSidebarVisibleChange: (Boolean) -> Unit,
    overlayMode: MutableState<LiveOverlayMode>,
) {
    onSidebarVisibleChange(overlayMode.value != LiveOverlayMode.Hidden)
}
