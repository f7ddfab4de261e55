/*
 * On disposal, reports the sidebar as visible again through the callback.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.runtime.DisposableEffectResult

class SidebarVisibleOnDispose(
    private val onSidebarVisibleChange: (Boolean) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        onSidebarVisibleChange(true)
    }
}
