/*
 * Returned from a DisposableEffect so that, when the effect leaves composition or restarts, the
 * given observer is removed from the owner's lifecycle.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.movies

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
