package com.jalranor.powtv_mobile.tv.ui.screens.multiview

import android.view.View

import androidx.compose.runtime.DisposableEffectResult

/** Clears the view's keep-screen-on flag when MultiView leaves composition. */
internal class KeepScreenOnDisposer(private val localView: View) : DisposableEffectResult {
    override fun dispose() {
        // Runs once on disposal, so the display can sleep again.
        localView.keepScreenOn = false
    }
}
