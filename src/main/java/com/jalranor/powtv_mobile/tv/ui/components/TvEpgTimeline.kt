/*
 * Draws a TV programme guide covering 24 hours before and after the passed-in now. On the left is
 * a category rail. On the right are a header for the focused broadcast, a time ruler, and one lane
 * of program blocks per channel. Every horizontal position is minutes since the window start times
 * DP_PER_MINUTE, so the ruler, gridlines, blocks and now marker line up only while they share that
 * start and the single horizontal scroll state. The row content receives previewState and
 * sheetState: the header reads the first, and the action dialog is open while the second is
 * non-null, with each dialog action calling back and then clearing it. Launched effects handle the
 * initial scroll, the initial focus, the clock and load-more, and they restart when now, the
 * channel list or the category selection changes.
 */
package com.jalranor.powtv_mobile.tv.ui.components

import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.core.R
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.tv.ui.screens.movies.translateCategoryTv
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.ranges.IntRange
import kotlinx.coroutines.delay

/**
 * The window spans PAST_HOURS before and FUTURE_HOURS after the passed-in now, 48 hours in all.
 * That is 2880 minutes, or a 12960 dp wide timeline at DP_PER_MINUTE.
 */
private const val FUTURE_HOURS = 24L
private const val PAST_HOURS = 24L

private val AccentRed = Color(0xFFE50914)
private val BgDeep = Color(0xFF000000)
private val BgRail = Color(0xFF0B0B0B)
private val BgBlock = Color(0xFF1A1A1A)
private val BgBlockNow = Color(0xFF241416)
private val GridLine = Color(0x14FFFFFF)
private val TextPrimary = Color(0xFFFFFFFF)
private val TextMuted = Color(0xFF8A8A8A)

/**
 * Horizontal scale of every timed element: one hour is 270 dp, and a 30-minute broadcast is 135 dp
 * before BLOCK_GAP is taken off.
 */
private val DP_PER_MINUTE = 4.5.dp
/**
 * Height of one channel row; ProgramBlock fits inside it with BLOCK_GAP above and below.
 */
internal val ROW_HEIGHT = 48.dp
/**
 * Width of the channel cell column; the ruler starts after a spacer of the same width so its
 * minute 0 lines up with the lanes.
 */
private val RAIL_WIDTH = 208.dp
private val CHANNEL_NUMBER_WIDTH = 28.dp
/**
 * Taken off each block's width and used as vertical padding, so neighbouring blocks and rows do
 * not touch.
 */
private val BLOCK_GAP = 3.dp
private val CAT_WIDTH = 220.dp
/**
 * Height of the band above the ruler that holds the detail header and the empty preview zone.
 */
private val TOP_HEIGHT = 168.dp

/** Chaîne et programme visés : aperçu de l'en-tête ou fiche d'actions. */
internal typealias EpgTarget = Pair<PlaylistItem, EpgProgram>

val EpgPreviewWidth = 280.dp
val EpgPreviewTop = 5.dp
val EpgPreviewEnd = 20.dp

/**
 * Width kept empty to the right of the detail header in the top band.
 */
private val PREVIEW_ZONE = 320.dp

/**
 * Builds the guide from the channel list, a per-channel program lookup and two key sets in
 * streamUrl|start form. The window, the ruler and the initial scroll all derive from now, so
 * passing a new now re-anchors the window and scrolls back to it.
 */
@Composable
fun TvEpgTimeline(
    categories: List<String>,
    selectedCategory: String,
    onSelectCategory: (String) -> Unit,
    channels: List<PlaylistItem>,
    getPrograms: (PlaylistItem) -> List<EpgProgram>,
    anchor: Any? = null,
    now: Long,
    scheduledKeys: Set<String>,
    reminderKeys: Set<String>,
    onWatch: (PlaylistItem) -> Unit,
    onReplay: (PlaylistItem, EpgProgram) -> Unit,
    onToggleRecord: (PlaylistItem, EpgProgram) -> Unit,
    onToggleReminder: (PlaylistItem, EpgProgram) -> Unit,
    onLoadMore: () -> Unit = {},
    initialIndex: Int = 0,
    modifier: Modifier = Modifier,
) {
    // One horizontal scroll state, in pixels, used by the ruler and handed to the row content so
    // every lane scrolls with it.
    val hstate = rememberScrollState()
    val vstate = rememberLazyListState()
        val density = LocalDensity.current
        // Pixels per minute at the current density; scroll offsets are in pixels, so minute maths
        // on hstate divides by this value rather than by DP_PER_MINUTE.
        val dpPerMin = with(density) { DP_PER_MINUTE.toPx() }

        // Wait until the timeline is measured, then scroll to 20 minutes before now.
        LaunchedEffect(now, dpPerMin) {
            var i = 0
            // Polls for up to 60 frames of 16 ms, about one second, until the content has a size;
            // before that, scrollTo would be clamped to zero.
            while (hstate.maxValue <= 0 && i < 60) {
                delay(16)
                i++
            }
            // Minute 1440 of the window is now, so 1420 is 20 minutes earlier. At a density of 2,
            // dpPerMin is 9 px and the target is 12780 px. If the content was never measured, the
            // scroll is still tried and any failure is swallowed.
            val pos = ((PAST_HOURS * 60 - 20) * dpPerMin).toInt()
            runCatching { hstate.scrollTo(pos) }
        }

        // Clock for the now marker, the header and the sheet. It restarts from the passed-in now
        // whenever that changes, while the window bounds stay tied to the parameter.
        val nowState = remember(now) { mutableStateOf(now) }
        LaunchedEffect(now) {
            while (true) {
                // Refreshes every 30 seconds; the marker moves in whole minutes, so it may step
                // only on every second tick.
                delay(30_000)
                nowState.value = System.currentTimeMillis()
            }
        }

        // Minutes of the timeline around the visible viewport, aligned to whole hours.
        val visibleRange = remember(dpPerMin) {
            derivedStateOf {
                // Before the first layout the viewport width is 0, so 2000 px is used instead and
                // the range is never empty.
                val vp = hstate.viewportSize.takeIf { it > 0 } ?: 2000
                // One hour of slack before the viewport, with the start clamped at 0.
                val startMin = ((hstate.value / dpPerMin).toInt() - 60).coerceAtLeast(0)
                val endMin = ((hstate.value + vp) / dpPerMin).toInt() + 60

                // Both ends are snapped to whole hours and the end gets one more hour, so small
                // scrolls leave the range unchanged and lanes recompose only when it crosses an
                // hour. Example: value 12780 px, dpPerMin 9 and viewport 1800 px give 1360..1680,
                // snapped to 1320..1740.
                IntRange(startMin / 60 * 60, endMin / 60 * 60 + 60)
            }
        }

        // Window bounds in epoch milliseconds; every x position is measured from rangeStartMs.
        val rangeStartMs = remember(now) { now - PAST_HOURS * 3_600_000L }
        val rangeEndMs = remember(now) { now + FUTURE_HOURS * 3_600_000L }
        // 48 hours give 2880 minutes, so the timeline is 12960 dp wide.
        val totalMinutes = ((rangeEndMs - rangeStartMs) / 60_000L).toInt()
        val timelineWidth: Dp = DP_PER_MINUTE * totalMinutes
        // Broadcast shown in the detail header; it is handed to the row content, which sets it.
        val previewState = remember { mutableStateOf<Pair<PlaylistItem, EpgProgram>?>(null) }
        // Non-null while the action dialog is open; each dialog action clears it after calling
        // back.
        val sheetState = remember { mutableStateOf<Pair<PlaylistItem, EpgProgram>?>(null) }
        // Handed to the row content; ProgramLane gives it to its initial-focus block when it
        // arrives as nowFocus.
        val focusCurrent = remember { FocusRequester() }
        // Attached to the category rail; used when there are no channels, and also handed to the
        // row content.
        val focusCategories = remember { FocusRequester() }
        // Bumped to re-run the focus effect below.
        val lastFocusedIndex = remember { mutableStateOf(0) }
        val firstVisibleIndex = remember { derivedStateOf { vstate.firstVisibleItemIndex } }

        // Restarts when the list goes from empty to filled or back, when initialIndex changes, or
        // when lastFocusedIndex is bumped from the rail. The 120 ms wait gives new rows time to
        // compose before focus is requested.
        LaunchedEffect(channels.isNotEmpty(), initialIndex, lastFocusedIndex.value) {
            delay(120)
            // With no channels there is nothing in the grid to focus, so focus goes to the
            // category rail.
            if (channels.isEmpty()) {
                runCatching { focusCategories.requestFocus() }
                return@LaunchedEffect
            }
            while (true) {
                // requestFocus throws while the requester is not attached, and runCatching turns
                // that into a failure here.
                if (runCatching { focusCurrent.requestFocus() }.isSuccess) {
                    return@LaunchedEffect
                }
                // If the target row is not composed, scrolling to the top and waiting 50 ms lets
                // it attach. This second request is the last try whatever its outcome, because the
                // loop returns on its first pass.
                runCatching { vstate.scrollToItem(0) }
                delay(50)
                runCatching { focusCurrent.requestFocus() }
                return@LaunchedEffect
            }
        }

        // Emits the index of the last visible row (0 when none is visible) and lets
        // TvEpgLoadMoreCollector decide when to call onLoadMore. The collector is rebuilt whenever
        // the channel count changes.
        LaunchedEffect(vstate, channels.size) {
            snapshotFlow { vstate.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
                .collect(TvEpgLoadMoreCollector(channels, onLoadMore))
        }
        // Layout: category rail on the left; on the right a top band with the program detail
        // and a free preview zone, then the time ruler and the channel lanes.
        Row(modifier = modifier.fillMaxSize().background(BgDeep), verticalAlignment = Alignment.Top) {
        // Selecting a category and the rail's second callback both bump lastFocusedIndex, which
        // re-runs the focus effect and sends focus back to the grid.
        CategoryRail(categories, selectedCategory, { cat ->
            onSelectCategory(cat)
            lastFocusedIndex.value = lastFocusedIndex.value + 1
        }, {
            lastFocusedIndex.value = lastFocusedIndex.value + 1
        }, focusCategories)

        Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
            Row(modifier = Modifier.fillMaxWidth().height(TOP_HEIGHT), verticalAlignment = Alignment.Top) {
                // Detail text fills the space left of the preview zone.
                Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
                    // Shows the broadcast held in previewState, or placeholder text while nothing
                    // has been focused.
                    DetailHeader(previewState.value?.first, previewState.value?.second, nowState.value)
                }
                // Empty zone kept free for the preview.
                Box(modifier = Modifier.width(PREVIEW_ZONE).fillMaxHeight())
            }

            // Time ruler aligned with program column
            Row(modifier = Modifier.fillMaxWidth().height(34.dp).background(BgRail), verticalAlignment = Alignment.Top) {
                // Same width as the channel cells, so ruler minute 0 lines up with lane minute 0.
                Spacer(Modifier.width(RAIL_WIDTH))
                // Scrolled by hstate, the same state the lanes receive.
                Box(modifier = Modifier.weight(1f).fillMaxHeight().horizontalScroll(hstate)) {
                    TimeRuler(rangeStartMs, timelineWidth, nowState.value, visibleRange.value)
                }
            }

            // With no channels, the ruler stays and only this message replaces the lanes.
            if (channels.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(stringResource(R.string.epg_unavailable), color = TextMuted, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                }
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize(), state = vstate) {
                    // One row per channel: its cell in the rail, then its lane, scrolled with the
                    // ruler. A focused program updates the header preview, and selecting one opens
                    // the action sheet.
                    val row = TvEpgTimelineRowContent(channels, now, anchor, getPrograms, rangeStartMs, rangeEndMs,
                            nowState, focusCurrent, onWatch, hstate, focusCategories, previewState, timelineWidth,
                            scheduledKeys, reminderKeys, visibleRange, sheetState)
                    // Rows are keyed by each channel's localId, so a row keeps its state when
                    // channels are added or removed around it.
                    items(
                        count = channels.size,
                        key = TvEpgItemKey({ _, ch -> (ch as PlaylistItem).localId }, channels),
                        contentType = TvEpgItemType(channels),
                    ) { i -> with(row) { invoke(i) } }
                }
            }
        }
    }

    // Action sheet for the selected program.
    sheetState.value?.let { (item, program) ->
            ProgramSheet(
                channel = item, program = program, now = nowState.value,
                isScheduled = scheduledKeys.contains("${item.streamUrl}|${program.start}"),
                hasReminder = reminderKeys.contains("${item.streamUrl}|${program.start}"),
                onWatch = { onWatch(item); sheetState.value = null },
                onReplay = { onReplay(item, program); sheetState.value = null },
                onRecord = { onToggleRecord(item, program); sheetState.value = null },
                onRemind = { onToggleReminder(item, program); sheetState.value = null },
                onDismiss = { sheetState.value = null },
            )
    }
}

/** Pannello categorie. */
@Composable
private fun CategoryRail(
    categories: List<String>,
    selected: String,
    onSelect: (String) -> Unit,
    onLeft: () -> Unit,
    requester: FocusRequester,
) {
    // Scroll position of the rail, separate from the grid's states.
    val listState = rememberLazyListState()

    // Scroll alla categoria selezionata al primo ingresso
    LaunchedEffect(Unit) {
        // Runs once per entry, so later changes to selected do not scroll the rail. Index 0 needs
        // no scroll, and -1 (a missing category) is skipped.
        val idx = categories.indexOf(selected)
        if (idx > 0) runCatching { listState.scrollToItem(idx) }
    }

    LazyColumn(
        state = listState,
        modifier = Modifier
            .width(CAT_WIDTH)
            .fillMaxHeight()
            .background(BgRail)
            .padding(vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // Indice della categoria selezionata, 0 se non presente
        val selectedIndex = categories.indexOf(selected).takeIf { it >= 0 } ?: 0
        // Builds each row from the category list; selectedIndex falls back to 0 when selected is
        // not in the list.
        val row = CategoryRailItemContent(categories, selected, onSelect, onLeft, selectedIndex, requester)
        // The key lambda maps each category to its own text.
        items(
            count = categories.size,
            key = CategoryRailItemKey({ _, c -> c }, categories),
            contentType = CategoryRailItemType(categories),
        ) { index -> row(this, index) }
    }
}

/**
 * One rail button for a category, with its own handling of D-pad right.
 */
@Composable
internal fun CategoryRow(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    onRight: () -> Boolean,
    modifier: Modifier = Modifier,
) {
    // Tracked so the selected-category border is drawn only while the row is unfocused, when the
    // red fill is not there to mark it.
    var isFocused by remember { mutableStateOf(false) }

    // Only the key-down of D-pad right goes to onRight, and the key is consumed only when it
    // returns true; otherwise normal focus search runs. A focusedScale of 1 keeps the focused row
    // the same size.
    Button(
        onClick  = onClick,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp)
            .onFocusChanged { isFocused = it.isFocused }
            .onPreviewKeyEvent { event ->
                if (event.nativeKeyEvent.action == android.view.KeyEvent.ACTION_DOWN &&
                    event.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT
                ) { onRight() } else false
            }
            .then(
                if (isSelected && !isFocused) Modifier.border(
                    width = 1.dp,
                    color = Color(0x33FFFFFF),
                    shape = RoundedCornerShape(8.dp),
                ) else Modifier
            ),
        scale = ButtonDefaults.scale(
            focusedScale = 1f,
        ),
        shape = ButtonDefaults.shape(shape = RoundedCornerShape(8.dp)),
        colors = ButtonDefaults.colors(
            containerColor        = Color.Transparent,
            contentColor          = if (isSelected) TextPrimary else TextMuted,
            focusedContainerColor = AccentRed,
            focusedContentColor   = Color.White,
        ),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 7.dp),
    ) {
        // Traduce l'etichetta della categoria
        val displayLabel = translateCategoryTv(label)
        // Shows the label through translateCategoryTv, cut to one line with an ellipsis.
        Text(
            text     = displayLabel,
            fontSize = 13.sp,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            maxLines   = 1,
            overflow   = TextOverflow.Ellipsis,
            modifier   = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Modal dialog for one broadcast; which buttons it offers depends on whether the broadcast has
 * ended, is live or is still to come, judged against now.
 */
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
    // Times are shown as hours and minutes in the device's zone.
    val fmt = remember { DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault()) }
    // A broadcast is ended once stop is not after now, future while start is after now, and live
    // otherwise; the three states are exclusive.
    val ended = program.stop <= now
    val future = program.start > now
    val isNow = !ended && !future
    // Replay is offered only for ended broadcasts on channels whose tvArchive is 1.
    val canReplay = ended && channel.tvArchive == 1
    // Turning off the platform width lets the 720 dp column set the dialog width.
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
            // A blank title falls back to the channel name.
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
            // The description block and its spacer appear only when the text is present and not
            // blank.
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
                // Because the states are exclusive, at most one of the Watch, Replay or
                // Record/Remind groups appears before Close. The first button shown is tinted as
                // primary and takes firstAction, and grabbed stops later buttons from taking it.
                if (isNow) {
                    SheetButton(
                        text = stringResource(R.string.epg_action_watch),
                        onClick = onWatch,
                        primary = true,
                        modifier = Modifier.focusRequester(firstAction),
                    )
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
                    // The label flips to cancel when the broadcast's key is in scheduledKeys; the
                    // toggle itself is left to onToggleRecord.
                    SheetButton(
                        text = stringResource(if (isScheduled) R.string.epg_action_record_cancel else R.string.epg_action_record),
                        onClick = onRecord,
                        primary = !grabbed,
                        modifier = if (!grabbed) Modifier.focusRequester(firstAction) else Modifier,
                    )
                    // Never takes the requester, since Record always comes just before it.
                    SheetButton(
                        text = stringResource(if (hasReminder) R.string.epg_action_reminder_cancel else R.string.reminder_add),
                        onClick = onRemind,
                        primary = false,
                    )
                    grabbed = true
                }
                // Always present. For an ended broadcast without archive it is the only button, so
                // it becomes primary and gets the focus.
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
        // Waits 80 ms so the dialog content is composed; if the requester is still unattached, the
        // failure is swallowed.
        delay(80)
        runCatching { firstAction.requestFocus() }
    }
}

@Composable
private fun SheetButton(
    text: String,
    onClick: () -> Unit,
    primary: Boolean,
    modifier: Modifier = Modifier,
) {
    // Focus always shows the full accent; primary only tints the unfocused state at 22% alpha.
    Button(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.colors(
            containerColor = if (primary) AccentRed.copy(alpha = 0.22f) else Color(0xFF1E1E1E),
            contentColor = TextPrimary,
            focusedContainerColor = AccentRed,
            focusedContentColor = Color.White,
        ),
        shape = ButtonDefaults.shape(shape = RoundedCornerShape(9.dp)),
        contentPadding = PaddingValues(horizontal = 22.dp, vertical = 12.dp),
    ) {
        // Labels are kept to one line.
        Text(text = text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

/**
 * Top-band text for the focused broadcast and its channel.
 */
@Composable
private fun DetailHeader(item: PlaylistItem?, program: EpgProgram?, timeMillis: Long) {
    val timeFormatter = remember { DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault()) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Brush.verticalGradient(listOf(Color(0xFF140A0B), BgDeep)))
            .fillMaxHeight()
            .padding(horizontal = 26.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Without a broadcast, the header shows the channel name, or the generic guide title when
        // no channel is known; the unavailable line appears only when a channel is known.
        if (program == null) {
            Text(text = item?.name ?: stringResource(R.string.epg), color = TextPrimary, fontSize = 21.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
            if (item != null) {
                Spacer(Modifier.height(5.dp))
                Text(text = stringResource(R.string.epg_unavailable), color = TextMuted, fontSize = 13.sp)
            }
        } else {
            // A null or blank title falls back to the channel name, and to an empty string when
            // there is no channel.
            Text(text = program.title?.ifBlank { null } ?: item?.name.orEmpty(), color = TextPrimary, fontSize = 21.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
            Spacer(Modifier.height(5.dp))
            // Time range, then the channel name after a separator when that name is not blank.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text(
                    text = timeFormatter.format(Instant.ofEpochMilli(program.start)) +
                        " – " + timeFormatter.format(Instant.ofEpochMilli(program.stop)),
                    color = AccentRed,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                item?.name?.takeIf { it.isNotBlank() }?.let {
                    Text(text = "   ·   $it", color = TextMuted, fontSize = 14.sp, maxLines = 1)
                }
            }
            // Description only when present and not blank, cut to four lines.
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

// Time ruler with half-hour gridlines and full-hour labels, plus the marker for the current time.

@Composable
private fun TimeRuler(baseMillis: Long, widthDp: Dp, nowMillis: Long, range: IntRange) {
    // Same zone for the labels and for the full-hour test below.
    val tf = remember { DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault()) }
    // Rounds baseMillis up to the next half-hour boundary
    val alignedStart = remember(baseMillis) { ((baseMillis + 30 * 60_000L - 1) / (30 * 60_000L)) * (30 * 60_000L) }
    Box(modifier = Modifier.width(widthDp).fillMaxHeight()) {
        // Starts at the first half-hour mark inside the visible range: range.first is floored to
        // 30 minutes and added to alignedStart. Example: a window starting at 10:07 has
        // alignedStart 10:30, and range.first 1320 adds 22 hours.
        var t = alignedStart + range.first / 30 * 30 * 60_000L
        // Stops at the end of the range, so marks are built only around the viewport.
        val endMillis = baseMillis + range.last * 60_000L
        while (t < endMillis) {
            // Offset is measured from the window start, not from alignedStart, so each mark sits
            // at its real time even when the window start is not on a boundary.
            val dx = DP_PER_MINUTE * ((t - baseMillis) / 60_000L).toInt()
            // Full hours are tested on local minutes, in the same zone the labels below are
            // formatted in.
            val localMs = t + tf.zone.rules.getOffset(Instant.ofEpochMilli(t)).totalSeconds * 1000L
            // floorMod keeps the minute in 0..59. Example: in a +05:30 zone, the mark at 04:30 UTC
            // is 10:00 local and counts as a full hour.
            val isFull = Math.floorMod(localMs / 60_000L, 60L) == 0L
            Box(
                modifier = Modifier
                    .offset(x = dx)
                    .width(1.dp)
                    .fillMaxHeight()
                    .background(if (isFull) Color(0x33FFFFFF) else GridLine)
            )
            // Labels sit 7 dp right of their line and 8 dp down.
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
        // Drawn last, so the marker lies over the gridlines.
        NowMarker(baseMillis = baseMillis, nowMillis = nowMillis)
    }
}

@Composable
private fun NowMarker(baseMillis: Long, nowMillis: Long) {
    // Minutes are truncated, so the marker moves in whole-minute steps; with the passed-in now it
    // sits at minute 1440, 6480 dp in.
    val dx = DP_PER_MINUTE * ((nowMillis - baseMillis) / 60_000L).toInt()
    Box(
        modifier = Modifier
            .offset(x = dx)
            .width(2.dp)
            .fillMaxHeight()
            .background(AccentRed)
    )
}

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
    // Unfocused colours; when focused, the button switches to the accent fill and white text.
    val fgColor = TextPrimary

    Button(
        onClick = onClick,
        modifier = modifier
            .width(RAIL_WIDTH)
            .fillMaxHeight()
            .onFocusChanged { if (it.isFocused) onFocus() }
            .onPreviewKeyEvent { event ->
                val nk = event.nativeKeyEvent
                // Key-up events pass through untouched.
                if (nk.action != android.view.KeyEvent.ACTION_DOWN) return@onPreviewKeyEvent false
                when (nk.keyCode) {
                    // Back is consumed after onBack, so it goes no further.
                    android.view.KeyEvent.KEYCODE_BACK -> { onBack(); true }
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
        // The number column has a fixed width, so names start at the same x in every row.
        androidx.compose.foundation.layout.Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
        ) {
            Text(
                text = number.toString(),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                modifier = Modifier.width(CHANNEL_NUMBER_WIDTH),
            )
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

/**
 * Moves focus to the block before index i, looking up its requester by start time; for the first
 * block, or when no requester is found, it uses requester instead. It returns true only when a
 * request went through, so Left is consumed only on success and otherwise falls to focus search.
 */
private fun androidx.compose.foundation.layout.BoxScope.requestPreviousFocus(
    list: List<EpgProgram>,
    i: Int,
    requester: FocusRequester?,
    requesters: Map<Long, FocusRequester>
): Boolean {
    val fr = list.getOrNull(i - 1)?.let { requesters[it.start] } ?: requester
    if (fr != null) {
        // requestFocus throws if the requester is not attached, which counts as a failure.
        val ok = runCatching { fr.requestFocus(); true }.getOrDefault(false)
        if (ok) return true
    }
    return false
}

/**
 * Same as requestPreviousFocus but for the next block, with no fallback: on the last block it
 * returns false and Right falls through to default focus search.
 */
private fun androidx.compose.foundation.layout.BoxScope.requestNextFocus(
    list: List<EpgProgram>,
    i: Int,
    requesters: Map<Long, FocusRequester>
): Boolean {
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
        // Lines are placed in minutes from the window start. Range 1320..1740 gives 15 lines:
        // 1320, 1350 and so on up to 1740.
        while (minute <= range.last) {
            // Keyed by minute, so existing lines keep their identity when the range shifts by an
            // hour.
            key(minute) {
                Box(
                    modifier = Modifier
                        .offset(x = DP_PER_MINUTE * minute)
                        .width(1.dp)
                        .fillMaxHeight()
                        .background(GridLine)
                )
            }
            minute += 30
        }
    }
}

/**
 * One focusable broadcast button; its position, focus links and key routing come from the caller
 * through modifier and the callbacks.
 */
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
    // Focus is tracked locally for the live border and the time colour.
    var focused by remember { mutableStateOf(false) }
    val timeFmt = remember {
        DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault())
    }
    // The live broadcast gets its own unfocused fill; focus always shows the full accent.
    val colors = ButtonDefaults.colors(
        containerColor = if (isNow) BgBlockNow else BgBlock,
        contentColor = TextPrimary,
        focusedContainerColor = AccentRed,
        focusedContentColor = Color.White,
    )
    val shape = ButtonDefaults.shape(shape = RoundedCornerShape(7.dp))
    // No focus zoom, so a focused block does not grow over its neighbours.
    val scale = ButtonDefaults.scale(focusedScale = 1f)
    // Height is ROW_HEIGHT less two gaps, 42 dp, with a further 3 dp of padding above and below
    // inside that.
    Button(
        onClick = onClick,
        modifier = modifier
            .width(width)
            .height(ROW_HEIGHT - BLOCK_GAP * 2)
            .padding(vertical = BLOCK_GAP)
            .onFocusChanged {
                focused = it.isFocused
                if (it.isFocused) onFocus()
            }
            // Left/right are handed to the caller; back is always consumed.
            .onPreviewKeyEvent { ev ->
                if (ev.nativeKeyEvent.action != KeyEvent.ACTION_DOWN) return@onPreviewKeyEvent false
                when (ev.nativeKeyEvent.keyCode) {
                    // Left and right are consumed only when the caller's handler returns true.
                    KeyEvent.KEYCODE_DPAD_LEFT -> onLeft()
                    KeyEvent.KEYCODE_DPAD_RIGHT -> onRight()
                    KeyEvent.KEYCODE_BACK -> { onBack(); true }
                    else -> false
                }
            }
            .let { base ->
                if (isNow && !focused) {
                    // Outline for the live block, hidden while focused because the fill marks it
                    // then.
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
                when {
                    // A reminder wins over the recording mark when both apply.
                    hasReminder -> Text("🔔 ", fontSize = 11.sp)
                    isScheduled -> Text("● ", color = AccentRed, fontSize = 11.sp)
                }
                // Blank titles show a dash.
                Text(
                    text = program.title.ifBlank { "—" },
                    fontSize = 12.sp,
                    fontWeight = if (isNow) FontWeight.Bold else FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            Spacer(Modifier.height(2.dp))
            // Start time only; it brightens on focus to read against the accent fill.
            Text(
                text = timeFmt.format(Instant.ofEpochMilli(program.start)),
                color = if (focused) Color.White.copy(alpha = .85f) else TextMuted,
                fontSize = 10.sp,
                maxLines = 1,
            )
        }
    }
}

/* ---- one channel's program lane ------------------------------------- */

@Composable
internal fun ProgramLane(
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
        // Minutes are measured from windowStartMs. Starts before the window are clamped to 0 while
        // ends are not, and the test is inclusive at both ends. The list is rebuilt whenever the
        // hour-snapped range shifts. Example: with range 1320..1740, a broadcast from minute 1700
        // to 1800 is kept and one ending at 1300 is dropped.
        list.filter { p ->
            val startMin = ((p.start - windowStartMs) / 60_000L).toInt().coerceAtLeast(0)
            val endMin = ((p.stop - windowStartMs) / 60_000L).toInt()
            endMin >= range.first && startMin <= range.last
        }
    }
    // The initial-focus block: the broadcast now playing, else the first on the lane.
    val focusTarget = remember(laneProgs, nowMs) { laneProgs.firstOrNull { it.start <= nowMs && it.stop > nowMs } ?: laneProgs.firstOrNull() }
    // One focus requester per block; the focus target reuses nowFocus when one is given.
    val progRequesters = remember(laneProgs, focusTarget, nowFocus) { laneProgs.associate { p -> p.start to (if (nowFocus != null && p === focusTarget) nowFocus else FocusRequester()) } }
    // Blocks are offset inside a box as wide as the whole timeline.
    Box(Modifier.width(laneWidth).fillMaxHeight()) {
        // Grid drawn first, so blocks sit on top.
        GridBackground(laneWidth, range)

        // Blocks are keyed by start time, so starts must be unique within a lane; associate keeps
        // only the last requester for a repeated start.
        laneProgs.forEachIndexed { idx, p ->
            key(p.start) {
                val startMin = ((p.start - windowStartMs) / 60_000L).toInt().coerceAtLeast(0)
                // Duration counts from the clamped start and is never under 5 minutes, so a block
                // is at least 19.5 dp wide after the gap. Example: a 30-minute broadcast is 135 −
                // 3 = 132 dp, and one that began 10 minutes before the window is drawn from x 0
                // with only its remaining minutes.
                val durMin = (((p.stop - windowStartMs) / 60_000L).toInt() - startMin).coerceAtLeast(5)
                // Live when start ≤ now < stop, the same rule the sheet uses.
                val isNow = p.start <= nowMs && p.stop > nowMs
                // Same streamUrl|start key format the timeline uses for the sheet's scheduled and
                // reminder flags.
                val remindId = item.streamUrl + "|" + p.start
                val gc = remindId in markedKeys
                val alerted = remindId in alertKeys
                val blockW = (DP_PER_MINUTE * durMin) - BLOCK_GAP
                // getValue finds every block, since the map was built from this same laneProgs.
                val requester = progRequesters.getValue(p.start)
                ProgramBlock(
                    program = p, isNow = isNow, isScheduled = gc, hasReminder = alerted, width = blockW,
                    modifier = Modifier
                        .offset(x = DP_PER_MINUTE * startMin)
                        .focusRequester(requester)
                        // Left/right move one broadcast at a time; the first block's
                        // left leads to edgeFocus when one is given.
                        .focusProperties {
                            // Focus search follows these links, and the onLeft/onRight handlers
                            // request the same targets directly, consuming the key when that
                            // works.
                            val prev = laneProgs.getOrNull(idx - 1)
                            if (prev != null) {
                                left = progRequesters.getValue(prev.start)
                            } else if (edgeFocus != null) {
                                // Without a previous block, Left goes to edgeFocus when one is
                                // given.
                                left = edgeFocus
                            }
                            // The last block gets no right link and keeps default focus search.
                            laneProgs.getOrNull(idx + 1)?.let { right = progRequesters.getValue(it.start) }
                        },
                    onLeft = { requestPreviousFocus(laneProgs, idx, edgeFocus, progRequesters) },
                    onRight = { requestNextFocus(laneProgs, idx, progRequesters) },
                    onClick = { onProgramClick(item, p) },
                    onBack = onLaneBack,
                    onFocus = { onProgramFocus(p) },
                )
            }
        }
        // Drawn last, so the live marker crosses over the blocks.
        NowMarker(windowStartMs, nowMs)
    }
}
