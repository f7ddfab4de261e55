/*
 * Renders one channel row of a TV guide inside a lazy list: the channel name above a horizontal
 * row of its programs, or an unavailable message when none qualify. Programs come from getPrograms
 * and are narrowed by the current tab. Tab 1 keeps programs that have ended; any other tab keeps
 * those overlapping a window around now. The list is then capped and deduplicated. The row starts
 * scrolled to the program airing now, builds its cells through EpgRowContent, and the whole column
 * passes preview key events to a ChannelEdgeKeyFilter built for this index.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.tv.R
import java.time.format.DateTimeFormatter

internal class ItemsIndexedItemContent(
    private val items: List<PlaylistItem>,
    private val getPrograms: (PlaylistItem) -> List<EpgProgram>,
    private val now: Long,
    private val limitedChannels: List<PlaylistItem>,
    private val tabState: MutableState<Int>,
    private val onToggleReminder: (PlaylistItem, EpgProgram) -> Unit,
    private val onPlayReplay: (PlaylistItem, EpgProgram) -> Unit,
    private val formatter: DateTimeFormatter,
    private val scheduledKeys: Set<String>,
    private val reminderKeys: Set<String>
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        val allPrograms = getPrograms(item)
        // Guide window: two hours back, six hours ahead
        val from = now - 2 * 60 * 60 * 1000L
        val to = now + 6 * 60 * 60 * 1000L
        // Reading tabState here makes a tab change recompose every row.
        val currentTab = tabState.value
        val maxProgramsToShow = 18
        // Tab 1 keeps the last 18 ended programs in list order; other tabs keep the first 18 that
        // overlap from..to. For example, with now at 10:00, from is 08:00, so a 07:00–08:30
        // program stays but a 07:00–08:00 one is dropped.
        val rowsRaw =
            if (currentTab == 1) {
                val past = allPrograms.filter { it.stop <= now }
                past.takeLast(maxProgramsToShow)
            } else {
                val upcoming = allPrograms.filter { it.stop > from && it.start < to }
                upcoming.take(maxProgramsToShow)
            }
        // Drop duplicate entries for the same channel and start time
        val seen = HashSet<String>()
        // seen.add returns false for a repeated channelId-start key, so only the first such
        // program survives; this runs after the cap, so a row can show fewer than 18.
        val columns = rowsRaw.filter { program -> seen.add("${program.channelId}-${program.start}") }
        // Rebuilt only when the index or the limited channel list changes.
        val keyHandler = remember(index, limitedChannels) { ChannelEdgeKeyFilter(index, limitedChannels) }
        Column(
            modifier = Modifier.onPreviewKeyEvent(keyHandler),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = item.name,
                style = MaterialTheme.typography.titleMedium,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 8.dp),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            if (columns.isNotEmpty()) {
                // Finds the program airing now, where start <= now < stop.
                val setCurrentIndex =
                    columns.indexOfFirst {
                        val start = it.start
                        val stop = it.stop
                        start <= now && stop > now
                    }
                // If nothing is airing, this falls back to the last program that started by now,
                // or 0 if none has. For example, with starts at 09:00 and 11:00, the first
                // stopping at 10:00 and now at 10:30, the result is 0.
                val initialIndex =
                    if (setCurrentIndex >= 0) setCurrentIndex else columns.indexOfLast { it.start <= now }
                        .coerceAtLeast(0)
                // The initial index applies only when the state is first created; later changes to
                // initialIndex do not scroll the row.
                val state =
                    rememberLazyListState(
                        initialFirstVisibleItemIndex = initialIndex
                    )
                // Reuses the same EpgRowContent while all eight inputs stay equal, so LazyRow gets
                // an unchanged content object.
                val rowContent =
                    remember(
                        columns,
                        now,
                        item,
                        onToggleReminder,
                        onPlayReplay,
                        formatter,
                        scheduledKeys,
                        reminderKeys
                    ) {
                        EpgRowContent(
                            columns,
                            now,
                            item,
                            onToggleReminder,
                            onPlayReplay,
                            formatter,
                            scheduledKeys,
                            reminderKeys
                        )
                    }
                LazyRow(
                    state = state,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    content = rowContent
                )
            } else {
                // Also shown when getPrograms returns an empty list.
                Text(
                    text = stringResource(R.string.epg_unavailable),
                    style = MaterialTheme.typography.bodyMedium,
                    color = Color.White.copy(alpha = 0.7f)
                )
            }
        }
    }
}
