package com.jalranor.powtv_mobile.tv.ui.screens.player

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer
import com.jalranor.powtv_mobile.data.subtitle.SubtitleOption
import com.jalranor.powtv_mobile.tv.R

// Online subtitles dialog: searches, lists and applies subtitle options.
@Composable
private fun TvOnlineSubtitlesDialog(
    player: ExoPlayer,
    onSearch: suspend () -> Result<List<SubtitleOption>>,
    onDownload: suspend (Long) -> Result<Uri>,
    onDismiss: () -> Unit
) {
    val c = LocalContext.current
    // Downloads launched from rows use this scope and are cancelled when the dialog leaves
    // composition.
    val cs = androidx.compose.runtime.rememberCoroutineScope()
    val loading = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(true) }
    val subtitles = androidx.compose.runtime.remember {
        androidx.compose.runtime.mutableStateOf<List<com.jalranor.powtv_mobile.data.subtitle.SubtitleOption>>(emptyList())
    }
    val error = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf<String?>(null) }
    // Shared by every row so one selected file id applies across the whole list.
    val selectedFileId = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf<Long?>(null) }

    val firstVal = androidx.compose.runtime.remember { androidx.compose.ui.focus.FocusRequester() }
    val bg = androidx.compose.ui.graphics.Color(0xFF0E0E12)
    val primary = androidx.compose.ui.graphics.Color(0xFFE50914)

    // Runs the search once while the dialog is shown. Both outcomes clear loading, so the spinner
    // never stays up after a result. A failure with a null message falls back to the localized
    // text.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        onSearch().fold(
            onSuccess = {
                subtitles.value = it
                loading.value = false
            },
            onFailure = {
                error.value = it.message ?: c.getString(R.string.subtitle_search_failed)
                loading.value = false
            }
        )
    }

    // Keyed on the list so focus moves only once items exist. The first row holds the requester
    // only after it is composed, and requestFocus throws if no node is attached, so that case is
    // swallowed.
    androidx.compose.runtime.LaunchedEffect(subtitles.value) {
        if (subtitles.value.isNotEmpty()) {
            try {
                firstVal.requestFocus()
            } catch (ignored: Throwable) {}
        }
    }

    androidx.compose.ui.window.Dialog(onDismissRequest = onDismiss) {
        androidx.compose.foundation.layout.Column(
            modifier = androidx.compose.ui.Modifier
                .width(520.dp)
                .background(bg.copy(alpha = 0.96f), RoundedCornerShape(16.dp))
                .border(1.dp, androidx.compose.ui.graphics.Color.White.copy(alpha = 0.16f), RoundedCornerShape(16.dp))
                .padding(24.dp),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
            horizontalAlignment = androidx.compose.ui.Alignment.Start
        ) {
            androidx.tv.material3.Text(
                text = stringResource(R.string.online_subtitles),
                color = androidx.compose.ui.graphics.Color.White,
                fontSize = 19.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                modifier = androidx.compose.ui.Modifier.padding(bottom = 14.dp)
            )

            // Branch order matters: loading wins, then error, then empty, then list. Rows share
            // this error state, so a failed download replaces the whole list with its message.
            if (loading.value) {
                androidx.compose.foundation.layout.Row(
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
                    verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
                ) {
                    androidx.compose.material3.CircularProgressIndicator(
                        color = primary,
                        strokeWidth = 2.dp,
                        modifier = androidx.compose.ui.Modifier.size(20.dp)
                    )
                    androidx.tv.material3.Text(
                        text = stringResource(R.string.searching_subtitles),
                        color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.7f),
                        fontSize = 14.sp,
                        modifier = androidx.compose.ui.Modifier.padding(start = 12.dp)
                    )
                }
            } else if (error.value != null) {
                androidx.tv.material3.Text(
                    text = error.value!!,
                    color = primary,
                    fontSize = 14.sp
                )
            } else if (subtitles.value.isEmpty()) {
                androidx.tv.material3.Text(
                    text = stringResource(R.string.no_subtitles_found),
                    color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.7f),
                    fontSize = 14.sp
                )
            } else {
                // Caps the list at 360dp so long results scroll inside the dialog instead of
                // growing it.
                androidx.compose.foundation.lazy.LazyColumn(
                    modifier = androidx.compose.ui.Modifier.heightIn(max = 360.dp)
                ) {
                    // Only index 0 gets the focus requester, so initial focus lands on the first
                    // row.
                    itemsIndexed(subtitles.value) { idx, subtitle ->
                        SubtitleOptionItem(
                            item = subtitle,
                            isFirst = idx == 0,
                            primaryColor = primary,
                            firstFocusRequester = firstVal,
                            scope = cs,
                            player = player,
                            context = c,
                            onDownload = onDownload,
                            selectedFileId = selectedFileId,
                            errorMsg = error,
                            onDismiss = onDismiss
                        )
                    }
                }
            }
        }
    }
}
