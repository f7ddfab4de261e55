/*
 * Clears the view's keep-screen-on flag on dispose, so the display can sleep again.
 */
package com.jalranor.powtv_mobile.ui.screens.multiview

import android.view.View

import androidx.compose.runtime.DisposableEffectResult

/** Disposable clearing keep-screen-on on the view. */
internal class KeepScreenOnDisposable(private val localView: View) : DisposableEffectResult {
    override fun dispose() {
        localView.keepScreenOn = false
    }
}
