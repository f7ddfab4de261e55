/*
 * Ends a lifecycle observation: when the owning disposable effect is disposed, the given observer
 * is removed from the owner's lifecycle.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class HomeScreenLifecycleDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleObserver,
) : DisposableEffectResult{
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
