package com.jalranor.powtv_mobile.tv.ui.screens.player

import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Removes the screen's lifecycle observer on dispose and, when an activity is present,
 * the observer registered on the activity's lifecycle.
 */
class LifecycleObserverDisposer(private val lifecycleOwner: LifecycleOwner, private val observer: LifecycleEventObserver, private val activity: ComponentActivity?, private val activityObserver: LifecycleEventObserver) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        // When activity is null, activityObserver is skipped and stays registered wherever it was
        // added.
        activity?.let { it.lifecycle.removeObserver(activityObserver) }
    }
}
