/*
 * Key handler for a program row: DPAD_RIGHT on an upcoming program toggles its reminder for
 * channel ch and consumes the key, and anything else passes on.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.ui.input.key.KeyEvent
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class ToggleReminderKeyFilter(
    private val isFuture: Boolean,
    private val onToggleReminder: (PlaylistItem, EpgProgram) -> Unit,
    private val ch: PlaylistItem,
    private val p: EpgProgram
) : (KeyEvent) -> Boolean {
    override operator fun invoke(ev: KeyEvent): Boolean {
        val isFuture = isFuture
    val onToggleReminder = onToggleReminder
    val ch = ch
    val p = p
    // Skipping key-up means each press toggles the reminder once, not twice.
    if (ev.nativeKeyEvent.action != android.view.KeyEvent.ACTION_DOWN) return false
    // For past programs this returns false, so Right reaches other handlers.
    return if (ev.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT && isFuture) {
        onToggleReminder(ch, p); true
    } else {
        false
    }
    }
}
