/*
 * Shows a modal update prompt in which a mandatory update or a download in progress blocks every
 * way of closing it: back press, outside tap and the cancel button. The caller owns all state, and
 * the dialog only reports taps through onUpdate and onDismiss. The text body changes with
 * isMandatory, isDownloading and whether release notes are present.
 */
package com.jalranor.powtv_mobile.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.theme.PowGlass

@Composable
fun UpdateDialog(
    releaseNotes: String?,
    isMandatory: Boolean,
    isDownloading: Boolean,
    onUpdate: () -> Unit,
    onDismiss: () -> Unit
) {
    // The guard in onDismissRequest repeats the DialogProperties condition, so any dismiss request
    // that still arrives is dropped while the update is mandatory or downloading.
    AlertDialog(
        onDismissRequest = { if (!isMandatory && !isDownloading) onDismiss() },
        title = { Text(stringResource(R.string.update_available_title)) },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                Text(if (isMandatory) stringResource(R.string.update_mandatory_text) else stringResource(R.string.update_available_text))
                
                // isNullOrBlank skips the heading for null, empty or whitespace-only notes, and it
                // smart-casts releaseNotes to non-null for the Text below.
                if (!releaseNotes.isNullOrBlank()) {
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(stringResource(R.string.whats_new), style = MaterialTheme.typography.titleSmall)
                    Text(releaseNotes, style = MaterialTheme.typography.bodySmall)
                }

                // No progress value is passed, so the bar is indeterminate. The update button is
                // disabled meanwhile, so onUpdate cannot fire again during a download.
                if (isDownloading) {
                    Spacer(modifier = Modifier.height(24.dp))
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(stringResource(R.string.downloading_progress), style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            Button(onClick = onUpdate, enabled = !isDownloading) {
                Text(stringResource(R.string.update_now))
            }
        },
        dismissButton = {
            if (!isMandatory && !isDownloading) {
                TextButton(onClick = onDismiss) {
                    Text(stringResource(R.string.cancel))
                }
            }
        },
        containerColor = PowGlass.dialogBg,
        properties = DialogProperties(dismissOnBackPress = !isMandatory && !isDownloading, dismissOnClickOutside = !isMandatory && !isDownloading)
    )
}
