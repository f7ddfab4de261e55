/*
 * Shows the recordings library as a dialog body: a title with the count and total size, a hint,
 * then the recordings grouped by channel in a scrolling list, and a cancel button. The recordings
 * are grouped once per list change, and every group gets a header row followed by its recording
 * rows. When the panel opens, a launched effect moves focus to the first recording. The caller
 * owns the dialog's visibility and the selected recording through the two mutable states, which
 * this code only writes through.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.data.recording.RecordingRepository.RecordingFile
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.tv.ui.components.TvDialogButton
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.yield

@Composable
internal fun RecordingsLibraryContent(
    recordings: State<List<RecordingFile>>,
    fmtRec: SimpleDateFormat,
    selectedRec: MutableState<RecordingFile?>,
    showLibDialog: MutableState<Boolean>,
) {
    // groupBy keeps the order in which channels first appear, and each group keeps the list order.
    // So the first recording always opens the first group.
    val grouped = remember(recordings.value) {
        recordings.value.groupBy { rec -> rec.channelName }
    }
    // Bytes are divided by 1024 × 1024. For example, 157286400 bytes in total gives 150.0.
    val totalMb = remember(recordings.value) {
        recordings.value.sumOf { rec -> rec.sizeBytes } / 1048576.0
    }

    // Focus sur le premier enregistrement dès l'ouverture
    val firstItemFocus = remember { FocusRequester() }
    // Keying the effect on this URL runs the focus request again only when a different recording
    // becomes first, not on every recomposition.
    val firstPlayUrl = recordings.value.firstOrNull()?.playUrl
    LaunchedEffect(firstPlayUrl) { PlayUrlEffect(firstPlayUrl, firstItemFocus) }

    Column(
        modifier = Modifier
            .width(760.dp)
            .heightIn(max = 520.dp)
            .background(Color(0xFF141414), RoundedCornerShape(16.dp))
            .padding(28.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(R.string.my_recordings),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                color = TextPrimary,
                modifier = Modifier.weight(1f),
            )
            // The count and size are shown only when there is at least one recording. Locale.US
            // keeps a dot as the decimal separator.
            if (recordings.value.isNotEmpty()) {
                Text(
                    text = "${recordings.value.size} · ${String.format(Locale.US, "%.1f Mo", totalMb)}",
                    fontSize = 13.sp,
                    color = TextMuted,
                )
            }
        }
        Text(
            text = stringResource(R.string.recordings_hint),
            fontSize = 12.sp,
            color = TextMuted,
            modifier = Modifier.padding(top = 2.dp, bottom = 14.dp),
        )
        if (recordings.value.isEmpty()) {
            Text(
                text = stringResource(R.string.no_recordings),
                fontSize = 14.sp,
                color = TextMuted,
            )
        } else {
            // weight(1f) makes the list take only the height left inside the 520 dp cap, so the
            // cancel button below stays on screen.
            LazyColumn(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Lazy keys must be unique across the whole list. The "hdr-" prefix separates
                // headers from rows, and each playUrl must be distinct.
                grouped.forEach { (channelName, items) ->
                    item(key = "hdr-$channelName") {
                        RecordingGroupHeader(channelName, items)
                    }
                    items(items.size, key = { idx -> items[idx].playUrl }) { idx ->
                        RecordingItem(
                            index = idx,
                            recs = items,
                            firstRowKey = firstPlayUrl.orEmpty(),
                            firstRowFocus = firstItemFocus,
                            selectedRec = selectedRec,
                            fmtRec = fmtRec,
                        )
                    }
                }
            }
        }
        // Closing only sets the caller's flag to false. The caller decides whether to stop showing
        // this content.
        TvDialogButton(
            text = stringResource(R.string.cancel),
            onClick = { showLibDialog.value = false },
            modifier = Modifier.align(Alignment.End).padding(top = 12.dp),
        )
    }
}

/** Met le focus sur le premier enregistrement une fois la liste affichée (rien si elle est vide). */
private suspend fun PlayUrlEffect(firstPlayUrl: String?, firstItemFocus: FocusRequester) {
    // A null URL means the list is empty, so there is no row to focus.
    if (firstPlayUrl == null) return
    // yield suspends once, which gives the first row a chance to be composed and attached to the
    // requester before focus is requested.
    yield()
    // requestFocus throws if no composable is attached to the requester yet. runCatching ignores
    // that failure instead of crashing the effect.
    runCatching { firstItemFocus.requestFocus() }
}

/** En-tête d'une chaîne : son nom et le nombre de ses enregistrements. */
@Composable
private fun RecordingGroupHeader(channelName: String, items: List<RecordingFile>) {
    // For example, a channel named "Arte" with three recordings shows "Arte · 3".
    Text(
        text = "$channelName · ${items.size}",
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        color = TextMuted,
        modifier = Modifier.padding(top = 8.dp, bottom = 2.dp),
    )
}
