package com.jalranor.powtv_mobile.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.data.model.EpgProgram
import kotlin.ranges.IntRange

private val GRID_LINE = Color(0x14FFFFFF)
private val DP_PER_MINUTE = 4.5.dp

private fun androidx.compose.foundation.layout.BoxScope.requestPreviousFocus(
    list: List<EpgProgram>,
    i: Int,
    requester: FocusRequester?,
    requesters: Map<Any?, FocusRequester>
): Boolean {
    // Falls back to requester when there is no earlier program or no requester for its start.
    val fr = list.getOrNull(i - 1)?.let { requesters[it.start] } ?: requester
    if (fr != null) {
        // A throw from requestFocus counts as failure and returns false instead of propagating.
        val ok = runCatching { fr.requestFocus(); true }.getOrDefault(false)
        if (ok) return true
    }
    return false
}

private fun androidx.compose.foundation.layout.BoxScope.requestNextFocus(
    list: List<EpgProgram>,
    i: Int,
    requesters: Map<Any?, FocusRequester>
): Boolean {
    // There is no fallback here, so the last program returns false.
    val fr = list.getOrNull(i + 1)?.let { requesters[it.start] }
    if (fr != null) {
        val ok = runCatching { fr.requestFocus(); true }.getOrDefault(false)
        if (ok) return true
    }
    return false
}

@Composable
private fun GridBackground(width: Dp, range: IntRange) {
    Box(modifier = Modifier.width(width).fillMaxHeight()) {
        // One vertical line per half hour, aligned to the half-hour boundary
        var minute = (range.first / 30) * 30
        while (minute <= range.last) {
            key(minute) {
                Box(
                    modifier = Modifier
                        .offset(x = DP_PER_MINUTE * minute)
                        .width(1.dp)
                        .fillMaxHeight()
                        .background(GRID_LINE)
                )
            }
            minute += 30
        }
    }
}
