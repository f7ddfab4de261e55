/*
 * On dispose, restores the orientation the activity requested earlier, or UNSPECIFIED if none was
 * saved; a null activity does nothing.
 */
package com.jalranor.powtv_mobile.ui.screens.multiview

import android.app.Activity
import android.content.pm.ActivityInfo

import androidx.compose.runtime.DisposableEffectResult

/** Disposable restoring the activity's previous requested orientation. */
internal class OrientationRestoreDisposable(
    private val activity: Activity?,
    private val previous: Int?
) : DisposableEffectResult {
    override fun dispose() {
        activity?.requestedOrientation = previous ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
