/*
 * Renders the confirming button of the delete prompt. It asks the view model to remove the given
 * recording, then clears the shared selection that drives the confirmation. The same selection is
 * also cleared by the cancel button.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.recording.RecordingRepository.RecordingFile
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel

/**
 * Bouton de confirmation : supprime l'enregistrement puis ferme la confirmation.
 */
@Composable
internal fun DeleteRecordingButtonContent(
    viewModel: SettingsViewModel,
    rec: RecordingFile,
    selectedRec: MutableState<RecordingFile?>,
) {
    // Supprime l'enregistrement puis ferme la confirmation.
    TextButton(
        onClick = { viewModel.deleteRecording(rec); selectedRec.value = null },
    ) {
        // The red accent marks the destructive action, in contrast to the secondary-coloured
        // cancel button shown beside it.
        androidx.compose.material3.Text(stringResource(R.string.delete), color = accentRed)
    }
}
