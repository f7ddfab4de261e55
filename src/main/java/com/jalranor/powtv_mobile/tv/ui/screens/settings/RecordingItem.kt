/*
 * Renders one entry of a lazy recordings list as a full-width TV button. It shows the recording's
 * formatted start time, a live marker while it is still recording, its size in "Mo" and a
 * shortened name. Clicking writes the recording into the caller's shared selectedRec state. The
 * row whose playUrl equals firstRowKey also carries firstRowFocus, so the caller can move focus
 * there.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Button
import androidx.tv.material3.Text

import com.jalranor.powtv_mobile.data.recording.RecordingRepository
import com.jalranor.powtv_mobile.tv.R

import java.text.SimpleDateFormat

import kotlin.text.take

@Composable
internal fun LazyItemScope.RecordingItem(
    index: Int,
    recs: List<RecordingRepository.RecordingFile>,
    firstRowKey: String,
    firstRowFocus: FocusRequester,
    selectedRec: MutableState<RecordingRepository.RecordingFile?>,
    fmtRec: SimpleDateFormat,
) {
    // index must lie within recs, or the list lookup throws.
    val rec = recs[index]
    // Divides by 1,048,576, so 5,242,880 bytes gives 5.0, shown as "5.0 Mo".
    val sizeMo = rec.sizeBytes / (1024.0 * 1024.0)
    // The click lambda is remembered per rec, so recomposition keeps the same onClick until the
    // row shows a different recording.
    val rowOnClick = remember(rec) { { selectedRec.value = rec } as () -> Unit }
    Button(
        onClick = rowOnClick,
        modifier = Modifier
            .fillMaxWidth()
            .then(if (rec.playUrl == firstRowKey) Modifier.focusRequester(firstRowFocus) else Modifier),
        colors = ButtonDefaults.colors(
            containerColor = Color.White.copy(alpha = 0.06f),
            contentColor = TextPrimary,
            focusedContainerColor = AccentRed,
            focusedContentColor = TextPrimary,
        ),
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Although named a prefix, it is appended after the date, giving "<date>   ● REC"
                // while recording.
                val recLivePrefix = if (rec.isRecordingNow) "   ● REC" else ""
                Text(
                    text = fmtRec.format(java.util.Date(rec.recordedAtMs)) + recLivePrefix,
                    fontSize = 14.sp,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Medium,
                    maxLines = 1,
                )
                // Locale.US keeps a dot as decimal separator; names over 52 characters are cut to
                // their first 52.
                Text(
                    text = String.format(java.util.Locale.US, "%.1f Mo", sizeMo) +
                        " · " + rec.displayName.take(52),
                    color = TextMuted,
                    fontSize = 11.sp,
                    maxLines = 1,
                )
            }
            // The label names both play and delete, but the click itself only stores the selection
            // in selectedRec.
            Text(
                text = "${stringResource(R.string.record_play)} / ${stringResource(R.string.record_delete)}",
                color = TextMuted,
                fontSize = 11.sp,
                maxLines = 1,
            )
        }
    }
}
