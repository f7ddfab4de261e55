/*
 * Renders one recording as a tappable row. Tapping it closes the library dialog and plays the
 * recording in the player view model held by the activity. The delete button does not delete
 * anything itself: it stores the recording in selectedRec for the caller to act on. The caller
 * owns both MutableState values and the date formatter, so one formatter can serve every row.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider
import com.jalranor.powtv_mobile.data.recording.RecordingRepository
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
internal fun RecordingListItem(recs: List<RecordingRepository.RecordingFile>, idx: Int,
                               activity: ComponentActivity?,
                               showLibDialog: MutableState<Boolean>,
                               fmtRec: SimpleDateFormat,
                               selectedRec: MutableState<RecordingRepository.RecordingFile?>) {
    // idx must be a valid index into recs, or this lookup throws.
    val rec = recs[idx]
    // Converts bytes to mebibytes, so 5,242,880 bytes gives 5.0 and is shown as "5.0 Mo".
    val sizeMb = rec.sizeBytes / (1024.0 * 1024.0)
    Row(modifier = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(10.dp))
        .clickable {
            // Close the library dialog and play the recording in the global player
            showLibDialog.value = false
            // Without an activity there is no view model store, so the tap only closes the dialog.
            if (activity != null) {
                // Resolving through the activity's store returns the instance already kept there,
                // shared with other users of that activity, not a new one for this row.
                ViewModelProvider(activity.viewModelStore, activity.defaultViewModelProviderFactory,
                    activity.defaultViewModelCreationExtras)
                    .get(GlobalPlayerViewModel::class)
                    .play(rec.playUrl, isLive = false)
            }
        }
        .background(bgField)
        .padding(start = 14.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(fmtRec.format(Date(rec.recordedAtMs)) +
                 if (rec.isRecordingNow) "  ● REC" else "",
                fontSize = 13.sp, fontWeight = FontWeight.Medium, color = textPri, maxLines = 1)
            // Locale.US forces a dot as the decimal separator, and the name is cut to 40
            // characters before maxLines trims any further.
            Text("%.1f Mo".format(Locale.US, sizeMb) + " · " + rec.displayName.take(40),
                fontSize = 11.sp, color = textMuted, maxLines = 1)
        }
        // A recording still in progress gets no delete button, so it can never be placed in
        // selectedRec from this row.
        if (!rec.isRecordingNow) {
            IconButton(onClick = { selectedRec.value = rec }) {
                Icon(Icons.Default.Delete, contentDescription = "Delete",
                    tint = accentRed, modifier = Modifier.size(18.dp))
            }
        }
    }
}
