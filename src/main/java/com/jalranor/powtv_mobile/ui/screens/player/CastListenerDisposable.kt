/*
 * Compose effect result that unregisters a cast state listener from the CastContext on disposal;
 * unlike the player variants, an error here is not caught.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastStateListener

internal class CastListenerDisposable(
    private val castContext: CastContext,
    private val listener: CastStateListener
) : DisposableEffectResult {
    override fun dispose() {
        castContext.removeCastStateListener(listener)
    }
}
