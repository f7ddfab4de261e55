/*
 * Renders the buffer size row, which is the player section's first focus target. The stored mode
 * maps to a label. A click only records Choix.TAMPON in the shared choixOuvert state and does not
 * change the mode here. Key events go through PlayerSectionKeyHandler.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Speed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.tv.R

@Composable
internal fun LazyItemScope.BufferSizeItem(
    contentFirstFocus: Map<String, FocusRequester>,
    strPlayer: String,
    sectionFocus: Map<String, FocusRequester>,
    bufferSizeMode: State<Int>,
    choixOuvert: MutableState<Choix?>
) {
    // Any value other than 1 or 2, such as 0, 3 or a negative number, shows the standard label.
    val libelleTampon = when (bufferSizeMode.value) {
        1 -> stringResource(R.string.buffer_large)
        2 -> stringResource(R.string.buffer_max)
        else -> stringResource(R.string.buffer_standard)
    }
    // contentFirstFocus must contain the strPlayer key, because getValue throws during composition
    // otherwise.
    SettingsActionItem(
        title = stringResource(R.string.buffer_size),
        subtitle = libelleTampon,
        icon = Icons.Default.Speed,
        type = TypeReglage.CHOIX,
        description = stringResource(R.string.help_buffer),
        onClick = { choixOuvert.value = Choix.TAMPON },
        modifier = Modifier
            .focusRequester(contentFirstFocus.getValue(strPlayer))
            .onPreviewKeyEvent(remember(sectionFocus, this, strPlayer) {
                // Keying remember on the maps, the item scope and strPlayer reuses one handler
                // across recompositions and builds a new one only when one of them changes.
                PlayerSectionKeyHandler(this, sectionFocus, strPlayer)
            })
    )
}
