/*
 * Draws one channel row of a TV programme guide from a row index: a channel cell on the left and a
 * horizontally scrolling programme lane filling the rest. The class holds shared guide state, and
 * its composable invoke is called per lazy-list item. Each row filters and sorts its channel's
 * programmes, finds the one airing at the current time, and links two per-row focus requesters so
 * focus can move from the channel cell into the lane and back. Every row is given the same
 * hScroll, so all lanes scroll horizontally together.
 */
package com.jalranor.powtv_mobile.tv.ui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.Dp

import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class TvEpgTimelineRowContent(
    private val items: List<PlaylistItem>,
    private val nowMs: Long,
    private val epgRevision: Any?,
    private val getPrograms: (PlaylistItem) -> List<EpgProgram>,
    private val windowStart: Long,
    private val windowEnd: Long,
    private val maintenant: MutableState<Long>,
    private val firstChannelFocus: FocusRequester,
    private val onWatch: (PlaylistItem) -> Unit,
    private val hScroll: ScrollState,
    private val categoryFocus: FocusRequester,
    private val focused: MutableState<EpgTarget?>,
    private val totalWidth: Dp,
    private val scheduledKeys: Set<String>,
    private val reminderKeys: Set<String>,
    private val visibleMinutes: State<IntRange>,
    private val opened: MutableState<EpgTarget?>,
) {

    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        // i must be a valid index into items, or this throws.
        val item = items[i]
        val itemKey = item.localId
        // Programs overlapping the visible time window, ordered by start time
        val programs = remember(itemKey, nowMs, epgRevision) {
            // Overlap test with strict bounds: for a 10:00–13:00 window, a 09:30–10:15 programme
            // is kept, but one ending exactly at 10:00 is dropped.
            getPrograms(item)
                .filter { p -> p.stop > windowStart && p.start < windowEnd }
                .sortedBy { it.start }
        }
        // Reading the state here makes the row recompose on each clock change, and the value keys
        // the remember below.
        val visibleNow = maintenant.value
        // Program airing right now on this channel, if any
        val current = remember(programs, visibleNow) {
            // Start is inclusive and stop exclusive, so at 11:00 a 10:00–11:00 programme is not
            // current but one starting at 11:00 is.
            programs.firstOrNull { it.start <= maintenant.value && it.stop > maintenant.value }
        }
        // Both requesters are remembered per row, so the cell and its lane keep the same focus
        // targets across recompositions.
        val cellRequester = remember { FocusRequester() }
        val actionsRequester = remember { FocusRequester() }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(ROW_HEIGHT),
            verticalAlignment = Alignment.Top,
        ) {
            val channelRowModifier = Modifier
                .focusRequester(cellRequester)
                .then(if (i == 0) Modifier.focusRequester(firstChannelFocus) else Modifier)
            // Keyed on onWatch and item, so the click lambda is rebuilt only when one of them
            // changes.
            val onPlayAction = remember(onWatch, item) { { onWatch(item) } }
            // With no keys, these actions are built once per row composition and keep the scope
            // and requester captured at that time.
            val onCategoryAction = remember { TvEpgRequestCategoryFocusAction(this, categoryFocus) }
            val onEnterRowAction = remember { TvEpgRequestLaneFocusAction(this, actionsRequester) }
            val onProgramVisibleAction: () -> Unit = remember(item, current) {
                // With no programme airing, focusing the channel cell does nothing.
                if (current != null) TvEpgFocusProgramAction(item, current, focused) else ({})
            }
            ChannelCell(
                channel = item,
                number = i + 1,
                modifier = channelRowModifier,
                onClick = onPlayAction,
                onBack = onCategoryAction,
                onRight = onEnterRowAction,
                onFocus = onProgramVisibleAction,
            )
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .horizontalScroll(hScroll),
                contentAlignment = Alignment.TopStart,
            ) {
                val onKeyPressAction = remember {
                    TvEpgRequestChannelFocusAction(this, cellRequester)
                }
                val onProgramFocusAction = remember(maintenant, onWatch) {
                    TvEpgOpenProgramAction(onWatch, maintenant, opened)
                }
                val onFocusProgramAction = remember(item) {
                    TvEpgFocusProgramCallback(item, focused)
                }
                ProgramLane(
                    list = programs,
                    item = item,
                    windowStartMs = windowStart,
                    range = visibleMinutes.value,
                    laneWidth = totalWidth,
                    nowMs = maintenant.value,
                    nowFocus = actionsRequester,
                    edgeFocus = cellRequester,
                    markedKeys = scheduledKeys,
                    alertKeys = reminderKeys,
                    onLaneBack = onKeyPressAction,
                    onProgramClick = onProgramFocusAction,
                    onProgramFocus = onFocusProgramAction,
                )
            }
        }
    }
}
