package com.jalranor.powtv_mobile.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.core.R
import com.jalranor.powtv_mobile.data.model.EpgProgram
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import kotlinx.coroutines.delay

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

private val DP_PER_MINUTE = 4.5.dp
internal val ROW_HEIGHT = 48.dp
private val RAIL_WIDTH = 208.dp
private val BLOCK_GAP = 3.dp
private val CAT_WIDTH = 220.dp
private val TOP_HEIGHT = 168.dp

val EpgPreviewWidth = 280.dp
val EpgPreviewTop = 5.dp
val EpgPreviewEnd = 20.dp

private val PREVIEW_ZONE = 320.dp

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
    val hstate = rememberScrollState()
    val vstate = rememberLazyListState()
        val density = LocalDensity.current
        val dpPerMin = with(density) { DP_PER_MINUTE.toPx() }

        // Wait until the timeline is measured, then scroll to 20 minutes before now.
        LaunchedEffect(now, dpPerMin) {
            var i = 0
            // Polls for up to 60 frames of 16 ms (about one second) until the scroll range is
            // measured. Scrolling earlier would be clamped to 0, and the timeline would stay at
            // its start.
            while (hstate.maxValue <= 0 && i < 60) {
                delay(16)
                i++
            }
            // The range starts PAST_HOURS before now, so now sits at minute 1440. This lands 20
            // minutes earlier: at 9 px per minute, (1440 - 20) * 9 = 12780 px.
            val pos = ((PAST_HOURS * 60 - 20) * dpPerMin).toInt()
            // If the scroll fails, the error is dropped and the timeline stays where it is.
            runCatching { hstate.scrollTo(pos) }
        }

        // Resets to the caller's value whenever now changes. Between changes, the loop below
        // refreshes it from the wall clock every 30 s.
        val nowState = remember(now) { mutableStateOf(now) }
        LaunchedEffect(now) {
            while (true) {
                delay(30_000)
                nowState.value = System.currentTimeMillis()
            }
        }

        // Minutes of the timeline around the visible viewport, aligned to whole hours.
        val visibleRange = remember(dpPerMin) {
            derivedStateOf {
                // Falls back to 2000 px until the viewport has a measured width.
                val vp = hstate.viewportSize.takeIf { it > 0 } ?: 2000
                // Adds one hour of margin on each side and clamps the start at minute 0. Example
                // at 9 px/min with scroll 12780 and viewport 1800: start 1420 - 60 = 1360, end
                // 1620 + 60 = 1680.
                val startMin = ((hstate.value / dpPerMin).toInt() - 60).coerceAtLeast(0)
                val endMin = ((hstate.value + vp) / dpPerMin).toInt() + 60

                // Rounds the start down to a whole hour and the end up past one, so 1360..1680
                // becomes 1320..1740.
                IntRange(startMin / 60 * 60, endMin / 60 * 60 + 60)
            }
        }

        val rangeStartMs = remember(now) { now - PAST_HOURS * 3_600_000L }
        val rangeEndMs = remember(now) { now + FUTURE_HOURS * 3_600_000L }
        // Always 2880 minutes (48 h), giving a timeline 12960 dp wide.
        val totalMinutes = ((rangeEndMs - rangeStartMs) / 60_000L).toInt()
        val timelineWidth: Dp = DP_PER_MINUTE * totalMinutes
        val previewState = remember { mutableStateOf<Pair<PlaylistItem, EpgProgram>?>(null) }
        val sheetState = remember { mutableStateOf<Pair<PlaylistItem, EpgProgram>?>(null) }
        val focusCurrent = remember { FocusRequester() }
        val focusCategories = remember { FocusRequester() }
        // Bumped to re-run the focus effect below.
        val lastFocusedIndex = remember { mutableStateOf(0) }
        val firstVisibleIndex = remember { derivedStateOf { vstate.firstVisibleItemIndex } }

        // The 120 ms delay gives the lanes time to compose before focus is requested. The loop
        // body runs only once: one direct attempt, then scroll to the top, wait 50 ms and try a
        // last time.
        LaunchedEffect(channels.isNotEmpty(), initialIndex, lastFocusedIndex.value) {
            delay(120)
            // With no channels, focus goes to the category rail instead.
            if (channels.isEmpty()) {
                runCatching { focusCategories.requestFocus() }
                return@LaunchedEffect
            }
            while (true) {
                if (runCatching { focusCurrent.requestFocus() }.isSuccess) {
                    return@LaunchedEffect
                }
                runCatching { vstate.scrollToItem(0) }
                delay(50)
                runCatching { focusCurrent.requestFocus() }
                return@LaunchedEffect
            }
        }

        // Restarts when the channel count changes, so the current last index is checked again
        // after a page loads. snapshotFlow emits only when the index changes.
        LaunchedEffect(vstate, channels.size) {
            snapshotFlow { vstate.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }.collect { lastVisible ->
                if (channels.isNotEmpty() && lastVisible >= channels.lastIndex) onLoadMore()
            }
        }
        // Layout: category rail on the left; on the right a top band with the program detail
        // and a free preview zone, then the time ruler and the channel lanes.
        Row(modifier = modifier.fillMaxSize().background(BgDeep), verticalAlignment = Alignment.Top) {
        CategoryRail(categories, selectedCategory, { cat ->
            onSelectCategory(cat)
            // Bumping this re-runs the focus effect, so focus returns to a lane after a category
            // pick.
            lastFocusedIndex.value = lastFocusedIndex.value + 1
        }, {
            lastFocusedIndex.value = lastFocusedIndex.value + 1
        }, focusCategories)

        Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
            Row(modifier = Modifier.fillMaxWidth().height(TOP_HEIGHT), verticalAlignment = Alignment.Top) {
                // Detail text fills the space left of the preview zone.
                Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
                    DetailHeader(previewState.value?.first, previewState.value?.second, nowState.value)
                }
                // Empty zone kept free for the preview.
                Box(modifier = Modifier.width(PREVIEW_ZONE).fillMaxHeight())
            }

            // Time ruler aligned with program column
            Row(modifier = Modifier.fillMaxWidth().height(34.dp).background(BgRail), verticalAlignment = Alignment.Top) {
                Spacer(Modifier.width(RAIL_WIDTH))
                Box(modifier = Modifier.weight(1f).fillMaxHeight().horizontalScroll(hstate)) {
                    TimeRuler(rangeStartMs, timelineWidth, nowState.value, visibleRange.value)
                }
            }

            if (channels.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(stringResource(R.string.epg_unavailable), color = TextMuted, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                }
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize(), state = vstate) {
                    // Keys must be unique across channels; LazyColumn throws on a duplicate key.
                    itemsIndexed(channels, key = { _, ch -> ch.localId }) { _, ch ->
                        val programs = remember(ch, anchor, now) { getPrograms(ch) }
                        // A focused program updates the header preview, and selecting one opens
                        // the action sheet.
                        ProgramLane(programs, ch, rangeStartMs, visibleRange.value, timelineWidth,
                                nowState.value, focusCurrent, focusCategories, scheduledKeys, reminderKeys,
                                { onWatch(ch) },
                                { item, program -> sheetState.value = item to program },
                                { program -> previewState.value = ch to program })
                    }
                }
            }
        }
    }

    // Action sheet for the selected program.
    sheetState.value?.let { (item, program) ->
            ProgramSheet(
                item = item, program = program, now = nowState.value,
                scheduled = scheduledKeys.contains("${item.streamUrl}|${program.start}"),
                reminder = reminderKeys.contains("${item.streamUrl}|${program.start}"),
                onWatch = { onWatch(item); sheetState.value = null },
                onReplay = { onReplay(item, program); sheetState.value = null },
                onToggleRecord = { onToggleRecord(item, program); sheetState.value = null },
                onToggleReminder = { onToggleReminder(item, program); sheetState.value = null },
                onClose = { sheetState.value = null },
            )
    }
}
