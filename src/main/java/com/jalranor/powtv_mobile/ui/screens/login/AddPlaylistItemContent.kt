/*
 * Renders the add-playlist entry of a lazy list: a 16 dp spacer, a glass-styled button using the
 * shared haze state and style, then a 32 dp spacer. Tapping the button only sets the shared dialog
 * flag to true, so whoever owns that state must show the dialog and set the flag back to false
 * when it closes.
 */
package com.jalranor.powtv_mobile.ui.screens.login

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.R
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle

internal class AddPlaylistItemContent(
    private val hazeState: HazeState,
    private val redLiquidGlass: HazeStyle,
    private val showAddDialog: MutableState<Boolean>,
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        Spacer(Modifier.height(16.dp))
        PremiumButton(
            stringResource(R.string.add_playlist),
            Icons.Default.Add,
            { showAddDialog(showAddDialog) },
            hazeState = hazeState,
            hazeStyle = redLiquidGlass,
        )
        Spacer(Modifier.height(32.dp))
    }

    private companion object {
        /**
         * Setting true again while the dialog is already open changes nothing, so repeated taps
         * are harmless.
         */
        fun showAddDialog(showAddDialog: MutableState<Boolean>) {
            showAddDialog.value = true
        }
    }
}
