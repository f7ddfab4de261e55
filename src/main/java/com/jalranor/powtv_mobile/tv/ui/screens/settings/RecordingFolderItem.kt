/*
 * Shows the current recording directory and lets the user pick a new one from the app's movie
 * directories on the mounted storage volumes. The folder value comes from the view model as a flow
 * and is turned into a short label. A dialog lists the choices and hands the chosen path back
 * through saveRecordingDir. The dialog is driven by local showDialog state, which the row click
 * sets and each dialog action clears.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import android.os.Environment
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel
import java.io.File

@Composable
fun LazyItemScope.RecordingFolderItem(viewModel: SettingsViewModel) {
    // collectAsState recomposes the row whenever the view model emits a new folder value.
    val folderUri by viewModel.recordingDirUri.collectAsState()
    val context = LocalContext.current
    var showDialog by remember { mutableStateOf(false) }

    // Keyed on folderUri, so the label is recomputed only when the stored value changes. A null
    // result means the internal-storage label is shown.
    val folderPath = remember(folderUri) {
        when {
            folderUri == null || folderUri!!.isBlank() -> null
            // Absolute paths under /storage/emulated/0 count as internal. Any other absolute path
            // shows its volume name: /storage/1234-ABCD/Movies/Recordings gives USB · 1234-ABCD.
            folderUri!!.startsWith("/") -> {
                if (folderUri!!.contains("/storage/emulated/0")) null
                else "USB · ${folderUri!!.removePrefix("/storage/").substringBefore('/')}"
            }
            // Values holding a percent-encoded colon show the part after the last one, so
            // primary%3AMovies gives Movies. An empty tail falls back to the full value. Any other
            // non-blank string is shown as it is.
            folderUri!!.contains("%3A") ->
                folderUri!!.substringAfterLast("%3A").ifBlank { folderUri }
            else -> folderUri
        }
    }

    // The subtitle uses the internal label when folderPath is null. Clicking only opens the
    // picker.
    SettingsActionItem(
        title = stringResource(R.string.recording_folder),
        subtitle = folderPath ?: stringResource(R.string.recording_folder_internal),
        icon = Icons.Default.Folder,
        onClick = { showDialog = true },
    )

    if (showDialog) {
        // remember without a key keeps the volume list while the dialog stays open. Closing the
        // dialog drops the value, so reopening it rescans the volumes.
        val choices = remember {
            // Null entries from getExternalFilesDirs are dropped. The first remaining entry gets
            // the internal label, and the rest are named after their directory under /storage.
            context.getExternalFilesDirs(Environment.DIRECTORY_MOVIES)
                .filterNotNull()
                .mapIndexed { i, dir ->
                    val label =
                        if (i == 0) context.getString(R.string.recording_folder_internal)
                        else "USB · ${dir.absolutePath.removePrefix("/storage/").substringBefore('/')}"
                    // Each choice pairs its label with the path of a Recordings subfolder inside
                    // that volume's movie directory. The folder is not created here.
                    label to File(dir, "Recordings").absolutePath
                }
        }
        // No confirm button is given: tapping a choice saves at once, while cancel or dismiss only
        // closes the dialog.
        AlertDialog(
            onDismissRequest = { showDialog = false },
            containerColor = Color(0xFF1A1A1A),
            confirmButton = {},
            dismissButton = {
                Button(onClick = { showDialog = false }) { Text(stringResource(R.string.action_cancel)) }
            },
            title = {
                Text(
                    stringResource(R.string.recording_folder_dialog_title),
                    style = MaterialTheme.typography.headlineMedium,
                )
            },
            text = {
                LazyColumn {
                    // Each pair is destructured, and the click saves the path through the view
                    // model before hiding the dialog.
                    items(choices) { (label, path) ->
                        Button(
                            onClick = { viewModel.saveRecordingDir(path); showDialog = false },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text(label, modifier = Modifier.padding(vertical = 4.dp))
                        }
                    }
                }
            },
        )
    }
}
