/*
 * Shows a settings row for recorded files, plus two dialogs: a full-width library dialog and a
 * per-file action dialog. The list comes from the view model's recordings flow, collected as
 * Compose state. refreshRecordings runs once when the row enters composition and again on every
 * click. Two remembered states link the parts: showRecordings opens the library, and selectedFile
 * opens the action dialog. Both states are passed into RecordingsLibraryContent, so the library
 * can change them directly.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.data.recording.RecordingRepository
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel
import java.text.SimpleDateFormat
import java.util.Locale

internal class TvSettingsRecordingsItem(
    private val viewModel: SettingsViewModel,
    private val onPlayFile: (String) -> Unit
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The State object itself is kept so it can be handed whole to RecordingsLibraryContent,
        // while the delegated recordings value feeds this row's title and subtitle.
        val recordingsState = viewModel.recordings.collectAsState()
        val recordings by recordingsState
        val showRecordings = remember { mutableStateOf(false) }
        val selectedFile = remember { mutableStateOf<RecordingRepository.RecordingFile?>(null) }

        // Keyed on Unit, this effect refreshes only on first composition and not on recomposition;
        // the click handler refreshes again, so the library reflects files added since then.
        LaunchedEffect(Unit) { viewModel.refreshRecordings() }

        // The formatter is remembered so that one SimpleDateFormat survives recompositions. The
        // pattern has no year, so 5 March at 14:07 formats as "05/03 14:07".
        val formatter = remember { SimpleDateFormat("dd/MM HH:mm", Locale.getDefault()) }

        // A count is appended only when the list is not empty: three files give the title followed
        // by " (3)". The subtitle is the first entry's displayName, or the no-recordings text when
        // the list is empty.
        SettingsActionItem(
            title = stringResource(R.string.my_recordings) + if (recordings.isNotEmpty()) " (${recordings.size})" else "",
            subtitle = recordings.firstOrNull()?.displayName ?: stringResource(R.string.no_recordings),
            icon = Icons.Default.VideoLibrary,
            onClick = remember(viewModel) { { viewModel.refreshRecordings(); showRecordings.value = true } }
        )

        if (showRecordings.value) {
            // With usePlatformDefaultWidth off, the library content is not held to the platform's
            // default dialog width.
            Dialog(
                onDismissRequest = remember { { showRecordings.value = false } },
                properties = DialogProperties(usePlatformDefaultWidth = false)
            ) {
                RecordingsLibraryContent(
                    recordings = recordingsState,
                    fmtRec = formatter,
                    selectedRec = selectedFile,
                    showLibDialog = showRecordings,
                )
            }
        }

        // The action dialog exists only while a file is selected. Each way out (dismiss, back,
        // play, delete) sets selectedFile to null, which removes the dialog. The confirm slot is
        // empty because the actions sit in the text slot.
        selectedFile.value?.let { file ->
            AlertDialog(
                onDismissRequest = remember { { selectedFile.value = null } },
                confirmButton = {},
                dismissButton = {
                    Button(
                        onClick = remember { { selectedFile.value = null } },
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(contentColor = Color(0xFF95A3B8)),
                        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp)
                    ) {
                        Icon(Icons.Default.ArrowBack, contentDescription = null, modifier = Modifier.size(16.dp))
                    }
                },
                title = { Text(file.displayName) },
                text = {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(
                            onClick = remember {
                                {
                                    // The selection is cleared first, then the file's URL goes to
                                    // the playback callback, and then the library closes, so
                                    // neither dialog stays on screen over playback.
                                    selectedFile.value = null
                                    onPlayFile(file.playUrl)
                                    showRecordings.value = false
                                }
                            },
                            shape = RoundedCornerShape(14.dp),
                            colors = ButtonDefaults.buttonColors(contentColor = Color.White),
                            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 10.dp)
                        ) {
                            Icon(Icons.Default.PlayArrow, contentDescription = null, modifier = Modifier.size(18.dp))
                            Spacer(modifier = Modifier.width(6.dp))
                            Text(stringResource(R.string.play))
                        }
                        Button(
                            onClick = remember {
                                {
                                    selectedFile.value = null
                                    // The row and the library read viewModel.recordings, so the
                                    // deleted file disappears from them only once that flow emits
                                    // an updated list.
                                    viewModel.deleteRecording(file)
                                }
                            },
                            shape = RoundedCornerShape(14.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0x40EF4444), contentColor = Color(0xFFEF4444)),
                            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp)
                        ) {
                            Icon(Icons.Default.Delete, contentDescription = null, modifier = Modifier.size(16.dp))
                        }
                    }
                },
                containerColor = Color(0xFF1A1A1A)
            )
        }
    }
}
