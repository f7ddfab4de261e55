/*
 * Makes the status and navigation bars visible again when the effect is disposed; with a null
 * activity disposal does nothing.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

internal class SystemBarsDisposable(
    private val activity: Activity?
) : DisposableEffectResult {
    override fun dispose() {
        if (activity != null) {
            val window = activity.window
            // The controller is built on the window's decor view.
            val insetsController = WindowInsetsControllerCompat(window, window.decorView)
            insetsController.show(WindowInsetsCompat.Type.systemBars())
        }
    }
}
