/*
 * Draws one programme cell in the EPG: a header row with the start and stop times and, on the
 * right, either a replay label or a recording badge, then the title below it. The caller works out
 * whether the programme is airing now, can be replayed or lies in the future, and supplies the set
 * of scheduled recording keys. The cell only reads these values when invoke renders it.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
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
import com.jalranor.powtv_mobile.tv.R
import java.time.Instant
import java.time.format.DateTimeFormatter

internal class EpgProgramCell(
    private val program: EpgProgram,
    private val isNow: Boolean,
    private val formatter: DateTimeFormatter,
    private val canReplay: Boolean,
    private val isFuture: Boolean,
    private val scheduledKeys: Set<String>,
    private val channel: PlaylistItem
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both epoch-millisecond times use the same formatter, so its pattern and zone
                // decide the text, for example "20:00 - 21:00". Formatting an Instant needs a
                // formatter that carries a zone.
                Text(
                    text = "${formatter.format(Instant.ofEpochMilli(program.start))} - ${formatter.format(Instant.ofEpochMilli(program.stop))}",
                    style = MaterialTheme.typography.labelLarge,
                    color = Color.White.copy(alpha = 0.75f)
                )
                // Replay wins when both flags are set. When neither is set, the right side of the
                // row stays empty.
                when {
                    canReplay -> Text(
                        text = stringResource(R.string.replay),
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.Bold
                    )
                    isFuture -> {
                        // A recording matches on the key made of the stream URL, a pipe, then the
                        // start millis, for example "url|3600000". Entries in the set must use
                        // exactly this form to match.
                        val scheduled = "${channel.streamUrl}|${program.start}" in scheduledKeys
                        // A scheduled programme shows a green check label. Otherwise it shows a
                        // red dot offering to record.
                        Text(
                            text = if (scheduled) "✓ ${stringResource(R.string.scheduled_badge)}" else "● ${stringResource(R.string.record_now)}",
                            color = if (scheduled) Color(0xFF4CAF50) else Color(0xFFE50914),
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(6.dp))
            // A blank title falls back to a fixed placeholder. The programme airing now is bold,
            // and longer titles are cut to two lines with an ellipsis.
            Text(
                text = program.title.ifBlank { "Programme" },
                style = MaterialTheme.typography.titleMedium,
                fontWeight = if (isNow) FontWeight.Bold else FontWeight.Normal,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
