/*
 * Draws one programme cell of the guide: a top row with the start–end time on the left and at most
 * one status badge on the right, then the title below an 8 dp gap. The class only holds its
 * inputs, and its RowScope.invoke composable reads them on each composition. The badge is picked
 * from the replay and future flags. For future programmes it also depends on the reminder and
 * scheduled key sets.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem

import java.time.Instant
import java.time.format.DateTimeFormatter

/**
 * Inputs for one cell; isNow only changes the title weight, and the two key sets are matched
 * exactly against a "streamUrl|start" string built for this programme.
 */
class EpgMetaRowContent(
    private val program: EpgProgram,
    private val isNow: Boolean,
    private val formatter: DateTimeFormatter,
    private val canReplay: Boolean,
    private val isFuture: Boolean,
    private val item: PlaylistItem,
    private val scheduledKeys: Set<String>,
    private val reminderKeys: Set<String>
) {
    /**
     * Member extension, so it can only be called where both this instance and a RowScope are
     * receivers, for example with(cell) { invoke() } inside a Row.
     */
    @Composable
    fun RowScope.invoke() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Topp-rad: tid til venstre, badge til høyre (alt på ÉN linje)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // start and stop are epoch milliseconds, and formatting an Instant needs a
                // formatter with a zone: a pattern HH:mm in UTC turns start 0 into 00:00.
                val timeText = "${formatter.format(Instant.ofEpochMilli(program.start))} - ${formatter.format(Instant.ofEpochMilli(program.stop))}"
                Text(
                    text = timeText,
                    color = Color.White.copy(alpha = 0.75f),
                    style = MaterialTheme.typography.labelLarge // mindre tidstekst
                )

                // EN badge øverst til høyre. For replay prioriterer vi Replay-badge
                when {
                    // Replay is checked first, so a replayable programme never shows a reminder or
                    // record badge; with neither flag set the row has no badge.
                    canReplay -> MetaPill(stringResource(id = com.jalranor.powtv_mobile.tv.R.string.replay))
                    isFuture -> {
                        // For stream URL "u" and start 1000 the key is "u|1000"; a set entry built
                        // any other way will not match.
                        val key = "${item.streamUrl}|${program.start}"
                        val hasDone = scheduledKeys.contains(key)
                        val hasRem = reminderKeys.contains(key)
                        when {
                            // A reminder outranks a schedule: with both keys present only the bell
                            // badge shows, otherwise the badge is scheduled or record-now.
                            hasRem -> MetaPill("🔔 ${stringResource(id = com.jalranor.powtv_mobile.core.R.string.reminder_set)}")
                            else -> MetaPill(if (hasDone) "✓ ${stringResource(id = com.jalranor.powtv_mobile.tv.R.string.scheduled_badge)}" else "● ${stringResource(id = com.jalranor.powtv_mobile.tv.R.string.record_now)}")
                        }
                    }
                }
            }

            // Below the gap, a blank title falls back to "Programme" and is cut to two lines with
            // an ellipsis.
            Spacer(modifier = Modifier.height(8.dp))

            // Tittel under (maks 2 linjer med ellipsis)
            Text(
                text = program.title.ifBlank { "Programme" },
                fontWeight = if (isNow) FontWeight.Bold else FontWeight.Medium,
                style = MaterialTheme.typography.titleMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}

/** Small rounded badge of the cell's top line. */
@Composable
private fun MetaPill(text: String) {
    // background comes before padding in the chain, so the padding lies inside the translucent
    // rounded fill; maxLines 1 keeps the badge on the time row.
    Text(
        text = text,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        modifier = Modifier
            .background(Color(0x33FFFFFF), RoundedCornerShape(6.dp))
            .padding(horizontal = 8.dp, vertical = 3.dp)
    )
}
