/*
 * Renders one programme of a channel's EPG list as a focusable TV button. Each call compares the
 * programme's start and stop with the `now` captured at construction to class it as live, past or
 * upcoming. That class sets the live tint, the click action and the cell content. A preview key
 * handler keeps D-pad focus from leaving the list past its first or last row. The programme is
 * read from `items` by index, while `rows` sets which index counts as last.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import java.time.format.DateTimeFormatter

/**
 * Lambda passed to `itemsIndexed` inside [EpgColumn]; renders a single program row.
 */
internal class EpgColumnItemContent(
    private val items: List<EpgProgram>,
    private val now: Long,
    private val channel: PlaylistItem,
    private val rows: List<EpgProgram>,
    private val onProgramSelected: (PlaylistItem, EpgProgram) -> Unit,
    private val formatter: DateTimeFormatter,
    private val scheduledKeys: Set<String>,
) {
    /**
     * `index` must be a valid position in `items`, or the lookup below throws.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val program = items[index]
        // Live means start <= now < stop; with start 100, stop 200 and now 200, the programme is
        // past, not live.
        val isLive = program.start <= now && program.stop > now
        val isPast = program.stop <= now
        // When now equals start, the programme counts as live, not upcoming, so the three flags
        // never overlap.
        val isUpcoming = program.start > now
        // Replay needs the channel's tvArchive to equal 1 and the programme to have ended, so a
        // live programme is never replayable.
        val canReplay = channel.tvArchive == 1 && isPast
        Button(
            // Only a programme that can be replayed or is still to come is selected.
            onClick = remember(canReplay, isUpcoming, onProgramSelected, channel, program) {
                // Keyed on all five inputs, so a new action object is built only when one of them
                // changes.
                ProgramSelectAction(canReplay, isUpcoming, onProgramSelected, channel, program)
            },
            modifier = Modifier
                .fillMaxWidth()
                .onPreviewKeyEvent(
                    remember(index, rows) {
                        { event: KeyEvent ->
                            when {
                                // Only key-down events are judged, and everything else passes
                                // through unconsumed.
                                event.type != KeyEventType.KeyDown -> false
                                // Returning true consumes Up on the first row, so focus cannot
                                // move above the list.
                                event.key == Key.DirectionUp && index == 0 -> true
                                // With five rows, lastIndex is 4, so Down is consumed only at
                                // index 4; if rows is empty, lastIndex is -1 and nothing is
                                // blocked.
                                event.key == Key.DirectionDown && index == rows.lastIndex -> true
                                else -> false
                            }
                        }
                    }
                ),
            shape = ButtonDefaults.shape(shape = RoundedCornerShape(8.dp)),
            colors = ButtonDefaults.colors(
                containerColor = if (isLive) MaterialTheme.colorScheme.primary.copy(alpha = 0.18f) else Color.Transparent,
                contentColor = if (isLive) MaterialTheme.colorScheme.primary else Color.White.copy(alpha = 0.85f),
                focusedContainerColor = MaterialTheme.colorScheme.primary,
                focusedContentColor = Color.White,
            ),
        ) {
            // The cell is rebuilt on each recomposition and invoked with the Button's RowScope as
            // its receiver.
            EpgProgramCell(program, isLive, formatter, canReplay, isUpcoming, scheduledKeys, channel)(this)
        }
    }
}
