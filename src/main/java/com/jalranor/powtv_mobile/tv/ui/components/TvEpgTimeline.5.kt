package com.jalranor.powtv_mobile.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.ranges.IntRange

// Time ruler with half-hour gridlines and full-hour labels, plus the marker for the current time.

private val TextMuted = Color(0xFF8A8A8A)
private val GridLine = Color(0x14FFFFFF)
private val AccentRed = Color(0xFFE50914)
private val DP_PER_MINUTE = 4.5.dp

@Composable
private fun TimeRuler(baseMillis: Long, widthDp: Dp, nowMillis: Long, range: IntRange) {
    // Zone is captured at first composition and kept.
    val tf = remember { DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault()) }
    // Rounds baseMillis up to the next half-hour boundary
    val alignedStart = remember(baseMillis) { ((baseMillis + 30 * 60_000L - 1) / (30 * 60_000L)) * (30 * 60_000L) }
    Box(modifier = Modifier.width(widthDp).fillMaxHeight()) {
        // Floors range.first to a multiple of 30 minutes, so a range starting at 45 begins 30
        // minutes after alignedStart.
        var t = alignedStart + range.first / 30 * 30 * 60_000L
        // Exclusive end, so no line is drawn at range.last.
        val endMillis = baseMillis + range.last * 60_000L
        while (t < endMillis) {
            // Minutes truncate before scaling: 90 minutes after base gives 90 × 4.5 = 405dp.
            val dx = DP_PER_MINUTE * ((t - baseMillis) / 60_000L).toInt()
            // Full hours are tested on epoch minutes, which counts UTC hours; the labels below are
            // formatted in the system zone.
            val isFull = (t / 60_000L) % 60 == 0L
            Box(
                modifier = Modifier
                    .offset(x = dx)
                    .width(1.dp)
                    .fillMaxHeight()
                    .background(if (isFull) Color(0x33FFFFFF) else GridLine)
            )
            if (isFull) {
                val label = tf.format(Instant.ofEpochMilli(t))
                Text(
                    text = label,
                    color = TextMuted,
                    fontSize = 11.sp,
                    modifier = Modifier.offset(x = dx + 7.dp, y = 8.dp)
                )
            }
            t += 30 * 60_000L
        }
        // Drawn last so it overlays the gridlines.
        NowMarker(baseMillis = baseMillis, nowMillis = nowMillis)
    }
}

@Composable
private fun NowMarker(baseMillis: Long, nowMillis: Long) {
    val dx = DP_PER_MINUTE * ((nowMillis - baseMillis) / 60_000L).toInt()
    Box(
        modifier = Modifier
            .offset(x = dx)
            .width(2.dp)
            .fillMaxHeight()
            .background(AccentRed)
    )
}
