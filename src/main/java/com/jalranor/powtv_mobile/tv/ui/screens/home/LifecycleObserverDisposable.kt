/*
 * Wraps a lifecycle owner and its observer as a Compose disposable result, so disposing the effect
 * removes that observer from the owner's lifecycle.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val traktLifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        traktLifecycleOwner.lifecycle.removeObserver(observer)
    }
}
