package com.jalranor.powtv_mobile.tv.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem

private val DP_PER_MINUTE = 4.5.dp   // horizontal width of one minute on the timeline.
private val BLOCK_GAP = 3.dp         // gap between adjacent program blocks.

/* ---- one channel's program lane ------------------------------------- */

@Composable
private fun ProgramLane(
    list: List<EpgProgram>, item: PlaylistItem, windowStartMs: Long, range: IntRange,
    laneWidth: Dp, nowMs: Long,
    nowFocus: FocusRequester? = null, edgeFocus: FocusRequester? = null,
    markedKeys: Set<String>, alertKeys: Set<String>,
    onLaneBack: () -> Unit,
    onProgramClick: (PlaylistItem, EpgProgram) -> Unit,
    onProgramFocus: (EpgProgram) -> Unit,
) {
    // Programs that overlap the visible minute range.
    val laneProgs = remember(list, range, windowStartMs) {
        list.filter { p ->
            val startMin = ((p.start - windowStartMs) / 60_000L).toInt().coerceAtLeast(0)
            val endMin = ((p.stop - windowStartMs) / 60_000L).toInt()
            // Both ends are inclusive, so a program ending exactly at range.first still shows.
            endMin >= range.first && startMin <= range.last
        }
    }
    // The initial-focus block: the broadcast now playing, else the first on the lane.
    val focusTarget = remember(laneProgs, nowMs) { laneProgs.firstOrNull { it.start <= nowMs && it.stop > nowMs } ?: laneProgs.firstOrNull() }
    // One focus requester per block; the focus target reuses nowFocus when one is given.
    val progRequesters = remember(laneProgs, focusTarget, nowFocus) { laneProgs.associate { p -> p.start to (if (nowFocus != null && p === focusTarget) nowFocus else FocusRequester()) } }
    Box(Modifier.width(laneWidth).fillMaxHeight()) {
        GridBackground(laneWidth, range)

        laneProgs.forEachIndexed { idx, p ->
            key(p.start) {
                val startMin = ((p.start - windowStartMs) / 60_000L).toInt().coerceAtLeast(0)
                // Blocks shorter than five minutes are widened to five so they stay visible and
                // focusable. For example, a program at 10:00–10:30 in a window starting at 9:00
                // gives startMin 60 and durMin 30, so the block sits at 270dp and is 132dp wide.
                val durMin = (((p.stop - windowStartMs) / 60_000L).toInt() - startMin).coerceAtLeast(5)
                val isNow = p.start <= nowMs && p.stop > nowMs
                // This key format must match the entries in markedKeys and alertKeys.
                val remindId = item.streamUrl + "|" + p.start
                val gc = remindId in markedKeys
                val alerted = remindId in alertKeys
                val blockW = (DP_PER_MINUTE * durMin) - BLOCK_GAP
                // This never throws, because progRequesters is built from the same laneProgs.
                val requester = progRequesters.getValue(p.start)
                ProgramBlock(
                    program = p, isNow = isNow, gc = gc, alerted = alerted, blockWidth = blockW,
                    modifier = Modifier
                        .offset(x = DP_PER_MINUTE * startMin)
                        .focusRequester(requester)
                        // Left/right move one broadcast at a time; the first block's
                        // left leads to edgeFocus when one is given.
                        .focusProperties {
                            val prev = laneProgs.getOrNull(idx - 1)
                            if (prev != null) {
                                left = progRequesters.getValue(prev.start)
                            } else if (edgeFocus != null) {
                                left = edgeFocus
                            }
                            laneProgs.getOrNull(idx + 1)?.let { right = progRequesters.getValue(it.start) }
                        },
                    canFocus = { blockIsFocusable(laneProgs, idx, edgeFocus, this, progRequesters) },
                    canSelect = { blockIsEnabled(laneProgs, idx, this, progRequesters) },
                    onClick = { onProgramClick(item, p) },
                    onBackToRow = onLaneBack,
                    onProgramFocus = { onProgramFocus(p) },
                )
            }
        }
        // Drawn last so the marker paints over the blocks.
        NowMarker(windowStartMs, nowMs)
    }
}
