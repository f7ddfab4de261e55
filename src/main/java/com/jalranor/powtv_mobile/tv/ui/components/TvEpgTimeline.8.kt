package com.jalranor.powtv_mobile.tv.ui.components

import android.view.KeyEvent
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text

import com.jalranor.powtv_mobile.data.model.EpgProgram

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private val AccentRed = Color(0xFFE50914)
private val BgBlock = Color(0xFF1A1A1A)
private val BgBlockNow = Color(0xFF241416)
private val TextPrimary = Color(0xFFFFFFFF)
private val TextMuted = Color(0xFF8A8A8A)

private val ROW_HEIGHT = 48.dp
private val BLOCK_GAP = 3.dp

@Composable
private fun ProgramBlock(
    program: EpgProgram,
    isNow: Boolean,
    isScheduled: Boolean,
    hasReminder: Boolean,
    width: Dp,
    modifier: Modifier,
    onClick: () -> Unit,
    onBack: () -> Unit,
    onLeft: () -> Boolean = { false },
    onRight: () -> Boolean = { false },
    onFocus: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val timeFmt = remember {
        // The zone is read once and kept across recompositions.
        DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault())
    }
    val colors = ButtonDefaults.colors(
        containerColor = if (isNow) BgBlockNow else BgBlock,
        contentColor = TextPrimary,
        focusedContainerColor = AccentRed,
        focusedContentColor = Color.White,
    )
    val shape = ButtonDefaults.shape(shape = RoundedCornerShape(7.dp))
    // Scale 1 keeps a focused block from growing over its neighbours.
    val scale = ButtonDefaults.scale(focusedScale = 1f)
    // Height is 48 - 3 * 2 = 42dp, and the 3dp vertical padding comes out of that, leaving 36dp
    // for the button itself.
    Button(
        onClick = onClick,
        modifier = modifier
            .width(width)
            .height(ROW_HEIGHT - BLOCK_GAP * 2)
            .padding(vertical = BLOCK_GAP)
            .onFocusChanged {
                // Tracks focus for the border and time colour; onFocus fires only on gaining
                // focus.
                focused = it.isFocused
                if (it.isFocused) onFocus()
            }
            // Left/right are handed to the caller; back is always consumed.
            .onPreviewKeyEvent { ev ->
                if (ev.nativeKeyEvent.action != KeyEvent.ACTION_DOWN) return@onPreviewKeyEvent false
                // Only key-down events reach here; key-up returns false. Left/right consume the
                // event only when the caller's handler returns true, otherwise default focus
                // movement proceeds.
                when (ev.nativeKeyEvent.keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> onLeft()
                    KeyEvent.KEYCODE_DPAD_RIGHT -> onRight()
                    // Back is always consumed after onBack, so it never reaches outer handlers.
                    KeyEvent.KEYCODE_BACK -> { onBack(); true }
                    else -> false
                }
            }
            .let { base ->
                if (isNow && !focused) {
                    // The border marks the current programme only while unfocused; once focused
                    // the red container shows focus instead.
                    base.border(1.dp, AccentRed.copy(alpha = .55f), RoundedCornerShape(7.dp))
                } else base
            },
        shape = shape,
        colors = colors,
        contentPadding = PaddingValues(horizontal = 9.dp, vertical = 5.dp),
        scale = scale,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A reminder takes precedence, so at most one marker is shown.
                when {
                    hasReminder -> Text("🔔 ", fontSize = 11.sp)
                    isScheduled -> Text("● ", color = AccentRed, fontSize = 11.sp)
                }
                Text(
                    text = program.title.ifBlank { "—" },
                    fontSize = 12.sp,
                    fontWeight = if (isNow) FontWeight.Bold else FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            Spacer(Modifier.height(2.dp))
            // program.start is epoch milliseconds, shown as local 24-hour time, e.g. 20:05.
            Text(
                text = timeFmt.format(Instant.ofEpochMilli(program.start)),
                color = if (focused) Color.White.copy(alpha = .85f) else TextMuted,
                fontSize = 10.sp,
                maxLines = 1,
            )
        }
    }
}
