/*
 * Emits one lazy-list item per distinct program in a channel's row and classifies each program
 * against the now timestamp as past, current or future. A past program is replayable only when the
 * channel's tvArchive equals 1. The replay flag and the future flag go to the click handler, and
 * key events go to ToggleReminderKeyFilter. Each cell's contents come from EpgMetaRowContent,
 * which also receives the scheduled and reminder key sets.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import java.time.format.DateTimeFormatter

// Row of program cells for one channel in the EPG guide.
internal class EpgRowContent(
    private val rowPrograms: List<EpgProgram>,
    private val now: Long,
    private val ch: PlaylistItem,
    private val onToggleReminder: (PlaylistItem, EpgProgram) -> Unit,
    private val onPlayReplay: (PlaylistItem, EpgProgram) -> Unit,
    private val formatter: DateTimeFormatter,
    private val scheduledKeys: Set<String>,
    private val reminderKeys: Set<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Drop programs that share the same channel and start time.
        val seen = HashSet<String>()
        val deduped = ArrayList<EpgProgram>()
        for (prog in rowPrograms) {
            // The key joins channelId and start with a dash, and the first program with a given
            // pair wins: two entries for channel 5 starting at 1000 both give "5-1000", so only
            // the earlier one in rowPrograms is kept.
            val key = "${prog.channelId}-${prog.start}"
            if (seen.add(key)) deduped.add(prog)
        }
        // Count and item indexes both come from deduped, so every idx the lambdas receive is valid
        // for that list.
        scope.items(
            count = deduped.size,
            key = { idx -> EpgProgramKey(deduped[idx]) },
        ) { idx ->
            val prog = deduped[idx]
            // Intervals are half-open: with now at 1000, a program from 900 to 1000 is past, one
            // from 1000 to 1100 is current, and one starting at 1001 is future.
            val isFuture = prog.start > now
            val isPast = prog.stop <= now
            val isCurrent = prog.start <= now && prog.stop > now
            // Replay needs archive support and a program that has already ended, so a program that
            // is still running is never replayable.
            val canReplay = ch.tvArchive == 1 && isPast

            val cellColors = ButtonDefaults.colors(
                containerColor = if (isCurrent) MaterialTheme.colorScheme.primary.copy(alpha = 0.18f) else Color(0xFF1E1E1E),
                contentColor = if (isCurrent) MaterialTheme.colorScheme.primary else Color.White,
                focusedContainerColor = MaterialTheme.colorScheme.primary,
                focusedContentColor = MaterialTheme.colorScheme.onPrimary,
            )
            val cellShape = ButtonDefaults.shape(shape = RoundedCornerShape(10.dp))
            val cellHandlerMod = Modifier
                .width(320.dp)
                .height(110.dp)
                .onPreviewKeyEvent(remember(isFuture, onToggleReminder, ch, prog) {
                    ToggleReminderKeyFilter(isFuture, onToggleReminder, ch, prog)
                })
            Button(
                onClick = remember(canReplay, isFuture, onPlayReplay, ch, prog) {
                    PlayReplayClick(canReplay, isFuture, onPlayReplay, ch, prog)
                },
                modifier = cellHandlerMod,
                shape = cellShape,
                colors = cellColors,
                contentPadding = PaddingValues(0.dp),
            ) {
                // Builds the cell's text from the program, its state flags and the two key sets,
                // then renders it through its invoke().
                with(EpgMetaRowContent(prog, isCurrent, formatter, canReplay, isFuture, ch, scheduledKeys, reminderKeys)) {
                    invoke()
                }
            }
        }
    }
}
