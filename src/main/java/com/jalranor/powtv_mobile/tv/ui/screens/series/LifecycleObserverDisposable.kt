/*
 * Ends a DisposableEffect by removing the observer from the owner's lifecycle when the effect
 * leaves composition or its keys change.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.series

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
