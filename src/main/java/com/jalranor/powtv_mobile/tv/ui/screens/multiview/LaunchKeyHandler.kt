/*
 * Handles key presses for a picker screen. Back calls onDismiss, and Menu launches the basket when
 * canLaunch is set. Both keys return true and are consumed, even when launching is disabled.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.multiview

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.key.KeyEvent

import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class LaunchKeyHandler(
    private val onDismiss: () -> Unit,
    private val canLaunch: Boolean,
    private val onLaunch: (List<PlaylistItem>) -> Unit,
    private val basket: SnapshotStateList<PlaylistItem>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val ne = event.nativeKeyEvent
        // Key-up events return false, so each press acts only once.
        if (ne.action != AndroidKeyEvent.ACTION_DOWN) return false
        return when (ne.keyCode) {
            AndroidKeyEvent.KEYCODE_BACK -> {
                onDismiss()
                true
            }
            AndroidKeyEvent.KEYCODE_MENU -> {
                // toList() hands onLaunch a copy, not the live state list.
                if (canLaunch) onLaunch(basket.toList())
                true
            }
            else -> false
        }
    }
}
