/*
 * Builds the recordings dialog from a state list. Recordings are grouped by channel name and shown
 * in a lazy list, with a header item before each group and a count plus total size in the title
 * row. Each row receives the shared showLibDialog and selectedRec states, and the close button
 * sets showLibDialog to false to dismiss the dialog.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.recording.RecordingRepository.RecordingFile
import com.jalranor.powtv_mobile.ui.theme.PowGlass
import java.text.SimpleDateFormat

/**
 * Mes enregistrements : liste groupée par chaîne. Tap → ouvre le player,
 * confirmation à la suppression.
 */
@Composable
internal fun RecordingsDialogContent(
    recordings: State<List<RecordingFile>>,
    activity: ComponentActivity?,
    fmtRec: SimpleDateFormat,
    showLibDialog: MutableState<Boolean>,
    selectedRec: MutableState<RecordingFile?>,
) {
    // Reading the state value here subscribes this composable to the list, so a new list
    // recomposes it and recomputes both remembered values below.
    val recs = recordings.value
    // Groupage par chaîne + taille totale en Mo.
    val grouped = remember(recs) { recs.groupBy { it.channelName } }
    // The byte total is divided by 1024 squared, so 3,145,728 bytes gives 3.0. An empty list sums
    // to zero.
    val totalMb = remember(recs) { recs.sumOf { it.sizeBytes } / (1024.0 * 1024.0) }

    // The width is 94% of the available space and the height is capped at 580 dp. The clip comes
    // before the background so the fill follows the rounded corners.
    Column(
        modifier = Modifier.fillMaxWidth(0.94f)
            .heightIn(max = 580.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(PowGlass.dialogBg).padding(20.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // En-tête : titre + nombre d'enregistrements et espace occupé.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.my_recordings), color = textPri, fontSize = 19.sp,
                fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // The summary is hidden when the list is empty, so a "0 · 0.0 Mo" label never appears.
            if (recs.isNotEmpty()) {
                // Locale.US forces a dot as the decimal separator, for example 1.5 Mo, whatever
                // the device locale is.
                Text(
                    "${recs.size} · " + String.format(java.util.Locale.US, "%.1f Mo", totalMb),
                    color = textMuted, fontSize = 12.sp,
                )
            }
        }
        Text(stringResource(R.string.recordings_hint), color = textMuted, fontSize = 11.sp,
            modifier = Modifier.padding(top = 2.dp, bottom = 12.dp))

        if (recs.isEmpty()) {
            Text(stringResource(R.string.no_recordings), color = textMuted, fontSize = 13.sp)
        } else {
            // A weight with fill = false lets the list shrink to its content but stop at the
            // remaining height, which keeps the close button inside the 580 dp cap.
            LazyColumn(
                modifier = Modifier.weight(1f, fill = false),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Une section par chaîne (HEADER), puis ses enregistrements.
                grouped.forEach { (channel, items) ->
                    item(key = "hdr-$channel") { ChannelHeaderItem(channel, items) }
                    // Keys must be unique across the whole list. Headers use a "hdr-" prefix and
                    // recordings use their playUrl, so two recordings sharing a playUrl would make
                    // Compose throw.
                    items(items.size, key = { items[it].playUrl }) { i ->
                        // A tap plays the file and closes the dialog; the bin only selects the
                        // recording, which drives the delete confirmation.
                        RecordingListItem(items, i, activity, showLibDialog, fmtRec, selectedRec)
                    }
                }
            }
        }

        // Because it sits after the list in the column, this button stays visible while the list
        // scrolls.
        TextButton(
            onClick = { showLibDialog.value = false },
            modifier = Modifier.align(Alignment.End).padding(top = 8.dp),
        ) { androidx.compose.material3.Text(stringResource(R.string.close), color = textSec) }
    }
}
