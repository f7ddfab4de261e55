package com.jalranor.powtv_mobile.tv.ui.screens.player

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

/**
 * Turns off keep-screen-on for the host view on composable dispose.
 */
class KeepScreenOnReset(private val view: View) : DisposableEffectResult {
    override fun dispose() {
        // Lets the display sleep again once the player leaves composition.
        view.keepScreenOn = false
    }
}
