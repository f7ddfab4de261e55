/*
 * Effect result whose disposal does nothing, for effects needing no cleanup.
 */
package com.jalranor.powtv_mobile.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult

internal class EmptyDisposableResult : DisposableEffectResult {
    override fun dispose() {}
}
