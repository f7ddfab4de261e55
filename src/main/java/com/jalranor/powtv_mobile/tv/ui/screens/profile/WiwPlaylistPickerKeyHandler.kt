/*
 * Handles key presses for a playlist picker. The cursor cycles over positions 0 to indexBouton,
 * with the confirm button at indexBouton after the playlist rows. Center or enter either toggles
 * the playlist under the cursor in cochees or confirms the checked ids.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.profile

import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
import com.jalranor.powtv_mobile.data.model.Profile

internal class WiwPlaylistPickerKeyHandler(
    private val onCancel: () -> Unit,
    private val indexBouton: Int,
    private val cochees: SnapshotStateList<String>,
    private val onValider: (List<String>) -> Unit,
    private val playlists: List<Profile>,
    private val curseur: MutableState<Int>,
) : (ComposeKeyEvent) -> Boolean {
    override fun invoke(keyEvent: ComposeKeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        if (event.action != KeyEvent.ACTION_DOWN) return false
        when (event.keyCode) {
            KeyEvent.KEYCODE_BACK -> onCancel()
            // The cursor cycles over the playlists plus the confirm button at indexBouton
            KeyEvent.KEYCODE_DPAD_UP -> curseur.value = (curseur.value - 1 + indexBouton + 1) % (indexBouton + 1)
            KeyEvent.KEYCODE_DPAD_DOWN -> curseur.value = (curseur.value + 1) % (indexBouton + 1)
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                if (curseur.value == indexBouton) {
                    // Confirming does nothing while no playlist is checked. Otherwise a copied
                    // list of the checked ids is passed.
                    if (cochees.isNotEmpty()) onValider(cochees.toList())
                } else {
                    // getOrNull ignores a cursor position that has no matching playlist.
                    playlists.getOrNull(curseur.value)
                        ?.let { cochees.wiwPlaylistPickerBasculer(it.id) }
                }
            }
        }
        return true
    }
}
