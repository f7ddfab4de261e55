package com.jalranor.powtv_mobile.tv.ui.components

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.data.model.PlaylistItem

// One cell of the channel rail: a focusable button with the channel number and name.
// Back is consumed here; Right is consumed only if onRight returns true.
@Composable
internal fun ChannelCell(
    channel: PlaylistItem,
    number: Int,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    onBack: () -> Unit,
    /** Optional: triggered when the user presses Right on a channel row; returns whether the key was consumed. */
    onRight: () -> Boolean = { false },
    onFocus: () -> Unit,
) {
    // Focused state uses focusedContainerColor / focusedContentColor.
    val bgColor = BgRail
    val fgColor = TextPrimary

    // Square corners and a focused scale of 1.0 keep the focused cell from growing over its
    // neighbours in the rail.
    Button(
        onClick = onClick,
        modifier = modifier
            .width(RAIL_WIDTH)
            .fillMaxHeight()
            .onFocusChanged { if (it.isFocused) onFocus() }
            .onPreviewKeyEvent { event ->
                val nk = event.nativeKeyEvent
                // Only key-down is acted on, so each press fires once; key-up events return false
                // and pass on untouched.
                if (nk.action != android.view.KeyEvent.ACTION_DOWN) return@onPreviewKeyEvent false
                when (nk.keyCode) {
                    // Back is always consumed here, so it never reaches any outer back handling
                    // once this cell has focus.
                    android.view.KeyEvent.KEYCODE_BACK -> { onBack(); true }
                    // Whatever onRight returns is passed through: false (the default) lets Right
                    // move focus as usual, true stops it.
                    android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> onRight()
                    else -> false
                }
            },
        colors = ButtonDefaults.colors(
            containerColor = bgColor,
            contentColor = fgColor,
            focusedContainerColor = AccentRed,
            focusedContentColor = Color.White,
        ),
        shape = ButtonDefaults.shape(shape = RoundedCornerShape(0.dp)),
        scale = ButtonDefaults.scale(focusedScale = 1.0f),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(
            horizontal = 12.dp, vertical = 4.dp
        ),
    ) {
        androidx.compose.foundation.layout.Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
        ) {
            // A fixed-width number column keeps channel names aligned whether the number has one
            // digit or three.
            Text(
                text = number.toString(),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                modifier = Modifier.width(CHANNEL_NUMBER_WIDTH),
            )
            // One line with an ellipsis, so long names cannot wrap inside the fixed rail width.
            Text(
                text = channel.name,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

// Red accent used for the TV EPG
private val AccentRed = Color(0xFFE50914)
private val BgRail = Color(0xFF0B0B0B)
private val TextPrimary = Color.White
private val RAIL_WIDTH = 208.dp
private val CHANNEL_NUMBER_WIDTH = 28.dp
