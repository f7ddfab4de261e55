/*
 * Shows a modal TV update prompt whose lower half is either a button row or a progress indicator,
 * chosen by isDownloading. The caller owns all state: the flags decide which texts, buttons and
 * dismissal paths exist, and the callbacks are only invoked. A retrying coroutine keyed on
 * isDownloading moves focus onto the Update button. It reads a focus flag that the button writes
 * back through onFocusChanged, and it restarts whenever a download ends and the button reappears.
 */
package com.jalranor.powtv_mobile.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.tv.R
import kotlinx.coroutines.delay

/**
 * D-pad compatible update dialog for Android TV.
 *
 * - Uses Compose [Dialog] for proper modal overlay with D-pad focus trapping
 * - BACK and outside clicks do not dismiss the dialog for mandatory updates
 *   or while a download is in progress
 * - [LaunchedEffect] retries [requestFocus] with background delays to
 *   guarantee D-pad focus on the Update button regardless of dialog timing
 */
@Composable
fun TvUpdateDialog(
    releaseNotes: String?,
    isMandatory: Boolean,
    isDownloading: Boolean,
    onUpdate: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Remembered across recompositions so the effect below always calls into the same requester
    // that is bound to the Update button's modifier.
    val updateFocusRequester = remember { FocusRequester() }
    // Written only by the Update button's onFocusChanged, so the retry loop can stop once focus
    // has actually landed.
    var updateButtonIsFocused by remember { mutableStateOf(false) }

    // Keyed on isDownloading, so the effect is cancelled when a download starts and relaunched
    // when it stops, when the Update button is composed again.
    LaunchedEffect(isDownloading) {
        // While downloading, the button row is not composed, so there is nothing for the requester
        // to target.
        if (isDownloading) return@LaunchedEffect
        // Bounds the attempts: 20 tries spaced 100 ms apart give up after about two seconds.
        repeat(20) {
            if (updateButtonIsFocused) return@LaunchedEffect
            // requestFocus throws while the requester is not yet attached to a composed node,
            // which can happen before the dialog window lays out its content. runCatching turns
            // that into a silent retry.
            runCatching { updateFocusRequester.requestFocus() }
            delay(100)
        }
    }

    // Back press, outside click and onDismissRequest are all blocked while the update is mandatory
    // or a download is running. In those states the dialog stays until the caller changes the
    // flags or stops showing it.
    Dialog(
        onDismissRequest = { if (!isMandatory && !isDownloading) onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = !isMandatory && !isDownloading,
            dismissOnClickOutside = !isMandatory && !isDownloading,
            usePlatformDefaultWidth = false,
        ),
    ) {
        // The width is fixed here because usePlatformDefaultWidth is false, which drops the
        // platform's default dialog width.
        Box(
            modifier = Modifier
                .width(480.dp)
                .background(Color(0xFF1E1E1E), RoundedCornerShape(16.dp))
                .padding(32.dp),
        ) {
            Column(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = stringResource(R.string.new_update),
                    style = MaterialTheme.typography.headlineMedium,
                    color = Color.White,
                )

                Spacer(modifier = Modifier.height(16.dp))

                Text(
                    text = if (isMandatory) {
                        stringResource(R.string.update_dialog_mandatory)
                    } else {
                        stringResource(R.string.update_dialog_optional)
                    },
                    style = MaterialTheme.typography.bodyLarge,
                    color = Color.White.copy(alpha = 0.8f),
                )

                // Null or blank notes skip the whole section, heading included.
                if (!releaseNotes.isNullOrBlank()) {
                    Spacer(modifier = Modifier.height(16.dp))

                    Text(
                        text = stringResource(R.string.whats_new),
                        style = MaterialTheme.typography.titleMedium,
                        color = Color.White,
                    )
                    // Caps the notes at 160 dp and scrolls longer text inside, so the buttons
                    // below stay on screen.
                    Box(
                        modifier = Modifier
                            .heightIn(max = 160.dp)
                            .verticalScroll(rememberScrollState()),
                    ) {
                        Text(
                            text = releaseNotes,
                            style = MaterialTheme.typography.bodyMedium,
                            color = Color.White.copy(alpha = 0.7f),
                        )
                    }
                }

                // Replaces the button row while downloading, so neither onUpdate nor onDismiss can
                // be triggered from the dialog in that state.
                if (isDownloading) {
                    Spacer(modifier = Modifier.height(24.dp))
                    // No progress value is passed, so the indicator runs indeterminately.
                    LinearProgressIndicator(
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.primary,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = stringResource(R.string.downloading_progress),
                        style = MaterialTheme.typography.bodySmall,
                        color = Color.White.copy(alpha = 0.6f),
                    )
                } else {
                    Spacer(modifier = Modifier.height(32.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Mandatory updates get no Later button, matching the blocked dismissal
                        // paths.
                        if (!isMandatory) {
                            Button(
                                onClick = onDismiss,
                            ) {
                                Text(stringResource(R.string.later))
                            }
                            Spacer(modifier = Modifier.width(16.dp))
                        }

                        // Sits at the right edge of the End-arranged row, and is the button the
                        // focus effect targets.
                        Button(
                            onClick = onUpdate,
                            modifier = Modifier
                                .focusRequester(updateFocusRequester)
                                .onFocusChanged {
                                    updateButtonIsFocused = it.isFocused
                                },
                        ) {
                            Text(stringResource(R.string.update_now))
                        }
                    }
                }
            }
        }
    }
}
