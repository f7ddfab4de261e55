package com.jalranor.powtv_mobile.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.core.R
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private val AccentRed = Color(0xFFE50914)
private val BgDeep = Color(0xFF000000)
private val TextPrimary = Color(0xFFFFFFFF)
private val TextMuted = Color(0xFF8A8A8A)

@Composable
private fun SheetButton(
    text: String,
    onClick: () -> Unit,
    highlighted: Boolean,
    modifier: Modifier = Modifier,
) {
    // Focus always shows the full accent; highlighted only tints the unfocused state at 22% alpha.
    Button(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.colors(
            containerColor = if (highlighted) AccentRed.copy(alpha = 0.22f) else Color(0xFF1E1E1E),
            contentColor = TextPrimary,
            focusedContainerColor = AccentRed,
            focusedContentColor = Color.White,
        ),
        shape = ButtonDefaults.shape(shape = RoundedCornerShape(9.dp)),
        contentPadding = PaddingValues(horizontal = 22.dp, vertical = 12.dp),
    ) {
        Text(text = text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

@Composable
private fun DetailHeader(item: PlaylistItem?, program: EpgProgram?, timeMillis: Long) {
    // Remembered without keys, so the system zone is read once and kept for this composable's
    // lifetime; times show in that zone as 24-hour HH:mm.
    val timeFormatter = remember { DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault()) }
    // Background comes before padding so the gradient also fills the padded margins.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Brush.verticalGradient(listOf(Color(0xFF140A0B), BgDeep)))
            .fillMaxHeight()
            .padding(horizontal = 26.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // With no program, the channel name stands in for the title, and the generic label appears
        // only when no item exists either. The "unavailable" note needs an item.
        if (program == null) {
            Text(text = item?.name ?: stringResource(R.string.epg), color = TextPrimary, fontSize = 21.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
            if (item != null) {
                Spacer(Modifier.height(5.dp))
                Text(text = stringResource(R.string.epg_unavailable), color = TextMuted, fontSize = 13.sp)
            }
        } else {
            // A blank title falls back to the channel name, or to an empty string when there is no
            // item.
            Text(text = program.title?.ifBlank { null } ?: item?.name.orEmpty(), color = TextPrimary, fontSize = 21.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
            Spacer(Modifier.height(5.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // start and stop are epoch milliseconds, rendered as a range such as "20:00 –
                // 21:30".
                Text(
                    text = timeFormatter.format(Instant.ofEpochMilli(program.start)) +
                        " – " + timeFormatter.format(Instant.ofEpochMilli(program.stop)),
                    color = AccentRed,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The separator and name are added only for a non-blank name, so no dangling dot
                // appears.
                item?.name?.takeIf { it.isNotBlank() }?.let {
                    Text(text = "   ·   $it", color = TextMuted, fontSize = 14.sp, maxLines = 1)
                }
            }
            // The spacer sits inside the check so no gap is left when there is no description.
            program.description?.takeIf { it.isNotBlank() }?.let {
                Spacer(Modifier.height(7.dp))
                Text(
                    text = it,
                    color = TextMuted,
                    fontSize = 13.sp,
                    maxLines = 4,
                    overflow = TextOverflow.Ellipsis,
                    lineHeight = 18.sp,
                )
            }
        }
    }
}
