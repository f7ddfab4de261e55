/*
 * Draws a one-line header for a channel group, with the channel name on the left and the number of
 * recordings passed in on the right.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalranor.powtv_mobile.data.recording.RecordingRepository

@Composable
internal fun ChannelHeaderItem(channel: String, recs: List<RecordingRepository.RecordingFile>) {
    Row(Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the name all the width the count leaves free, and maxLines = 1 keeps a
        // long name from pushing the count off the row.
        Text(channel, fontSize = 14.sp, fontWeight = FontWeight.Bold, color = accentRed,
            modifier = Modifier.weight(1f), maxLines = 1)
        // Only the list size is used, so three recordings show "3" and their contents are never
        // read.
        Text(recs.size.toString(), fontSize = 11.sp, color = textMuted)
    }
}
