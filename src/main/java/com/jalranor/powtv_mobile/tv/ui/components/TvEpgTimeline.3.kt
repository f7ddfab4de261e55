package com.jalranor.powtv_mobile.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.Text

import com.jalranor.powtv_mobile.core.R
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.delay

private val AccentRed = Color(0xFFE50914)
private val TextPrimary = Color(0xFFFFFFFF)
private val TextMuted = Color(0xFF8A8A8A)

@Composable
private fun ProgramSheet(
    channel: PlaylistItem,
    program: EpgProgram,
    now: Long,
    isScheduled: Boolean,
    hasReminder: Boolean,
    onWatch: () -> Unit,
    onReplay: () -> Unit,
    onRecord: () -> Unit,
    onRemind: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Remembered so the formatter is not rebuilt on each recomposition. It uses the device zone
    // from the first composition, in 24-hour time.
    val fmt = remember { DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault()) }
    // A programme falls in exactly one of three states: ended, live or future. It counts as ended
    // once now reaches stop, so a 20:00–21:00 slot checked at 21:00 is ended, not live.
    val ended = program.stop <= now
    val future = program.start > now
    val isNow = !ended && !future
    // Replay is offered only for ended programmes on channels whose tvArchive is exactly 1.
    val canReplay = ended && channel.tvArchive == 1
    // The platform default width is turned off so the fixed 720.dp column width applies.
    val props = DialogProperties(usePlatformDefaultWidth = false)
    // Focus target for the first action button shown in the sheet.
    val firstAction = remember { FocusRequester() }

    Dialog(
        onDismissRequest = onDismiss,
        properties = props,
    ) {
        Column(
            modifier = Modifier
                .width(720.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(Color(0xFF121212))
                .border(1.dp, Color(0x1FFFFFFF), RoundedCornerShape(14.dp))
                .padding(28.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = channel.name,
                color = TextMuted,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = program.title.ifBlank { channel.name },
                color = TextPrimary,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "${fmt.format(Instant.ofEpochMilli(program.start))} - ${fmt.format(Instant.ofEpochMilli(program.stop))}",
                color = AccentRed,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // A null or blank description drops both the spacer and the text.
            program.description?.takeIf { it.isNotBlank() }?.let { description ->
                Spacer(Modifier.height(14.dp))
                Text(
                    text = description,
                    color = TextMuted,
                    fontSize = 15.sp,
                    lineHeight = 22.sp,
                    maxLines = 6,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.height(26.dp))

            // Only actions that apply to this programme's state:
            // Watch → Replay → (future) Record/Remind, then Close.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // Whether an earlier button already holds the focus requester.
                var grabbed = false
                if (isNow) {
                    SheetButton(
                        text = stringResource(R.string.epg_action_watch),
                        onClick = onWatch,
                        primary = true,
                        modifier = Modifier.focusRequester(firstAction),
                    )
                    // Only the first button shown gets the focus requester and primary style, so
                    // exactly one button carries each.
                    grabbed = true
                }
                if (canReplay) {
                    SheetButton(
                        text = stringResource(R.string.replay),
                        onClick = onReplay,
                        primary = !grabbed,
                        modifier = if (!grabbed) Modifier.focusRequester(firstAction) else Modifier,
                    )
                    grabbed = true
                }
                if (future) {
                    SheetButton(
                        text = stringResource(if (isScheduled) R.string.epg_action_record_cancel else R.string.epg_action_record),
                        onClick = onRecord,
                        primary = !grabbed,
                        modifier = if (!grabbed) Modifier.focusRequester(firstAction) else Modifier,
                    )
                    // Reminder is never primary and never the focus target, since Record always
                    // comes just before it.
                    SheetButton(
                        text = stringResource(if (hasReminder) R.string.epg_action_reminder_cancel else R.string.reminder_add),
                        onClick = onRemind,
                        primary = false,
                    )
                    grabbed = true
                }
                // Close is always shown. It takes focus only when no other action applies.
                SheetButton(
                    text = stringResource(R.string.close),
                    onClick = onDismiss,
                    primary = !grabbed,
                    modifier = if (!grabbed) Modifier.focusRequester(firstAction) else Modifier,
                )
            }
        }
    }

    // Move focus to the first action shortly after the dialog opens.
    LaunchedEffect(Unit) {
        // Waits briefly so the dialog content is composed before focus moves. runCatching stops a
        // throw from requestFocus, for example when no button holds the requester yet, from
        // crashing the sheet.
        delay(80)
        runCatching { firstAction.requestFocus() }
    }
}
