/*
 * Renders the cancel button of the delete prompt, which only clears the shared selected-recording
 * state and leaves the recording itself untouched.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.recording.RecordingRepository.RecordingFile

@Composable
internal fun ClearSelectedButtonContent(selectedRec: MutableState<RecordingFile?>) {
    // Setting the selection to null is what dismisses the confirmation, since that prompt is
    // driven by the selection.
    TextButton(
        onClick = { selectedRec.value = null },
    ) {
        androidx.compose.material3.Text(stringResource(R.string.cancel), color = textSec)
    }
}
