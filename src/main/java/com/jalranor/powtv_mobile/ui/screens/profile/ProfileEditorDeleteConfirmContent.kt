/*
 * Renders the delete-confirmation buttons, stacked vertically and aligned to the start. The filled
 * delete button closes the confirmation and then runs the deletion callback. The subtle cancel
 * button only closes it. Both paths reset the shared confirmDelete flag, so the prompt goes away
 * whichever button is pressed.
 */
package com.jalranor.powtv_mobile.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.R

/** Contenu de confirmation de suppression du dialogue d'édition. */
private class ProfileEditorDeleteConfirmContent(
    private val onDelete: () -> Unit,
    private val confirmDelete: MutableState<Boolean>
) : @Composable () -> Unit {
    private fun onConfirmDelete() {
        // The flag is reset before onDelete runs, so the deletion itself is left entirely to the
        // caller's callback.
        confirmDelete.value = false
        onDelete()
    }

    private fun onDismissDelete() {
        confirmDelete.value = false
    }

    @Composable
    override fun invoke() {
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            BoutonPlein(stringResource(R.string.delete), { onConfirmDelete() })
            // Leaves a 4 dp gap between the two buttons.
            Spacer(Modifier.height(4.dp))
            BoutonDiscret(stringResource(R.string.cancel), { onDismissDelete() })
        }
    }
}
