package com.jalranor.powtv_mobile.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Horizontal carousel with center-item emphasis (scale ~1.0 center → ~0.92 edges)
 * and subtle alpha gradient so the centred tile reads as primary.
 *
 * The visible-centre metrics are derived exclusively from LazyListLayoutInfo
 * (visibleItemsInfo / viewport offsets). A tile whose layout info isn't visible
 * this frame gets the edge treatment; it is measured properly once it scrolls
 * into view.
 */
@Composable
fun <T> ScalingCarouselRow(
    items: List<T>,
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp),
    spacing: Dp = 12.dp,
    key: ((index: Int, item: T) -> Any)? = null,
    itemContent: @Composable LazyItemScope.(item: T, scale: Float, alpha: Float) -> Unit,
) {
    val haptics = LocalHapticFeedback.current
    LaunchedEffect(state) {
        // Seeded with the current index because snapshotFlow emits the current value first;
        // without this seed the first emission would compare against a stale value and could pulse
        // on entry.
        var lastIndex = state.firstVisibleItemIndex
        snapshotFlow { state.firstVisibleItemIndex }
            .collect { index ->
                // Light haptic pulse when the first visible tile changes.
                if (index != lastIndex) {
                    // This fires once per index change, so a fast fling pulses once for each tile
                    // that passes the leading edge.
                    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    lastIndex = index
                }
            }
    }

    // The row adds no semantics of its own; child tiles keep theirs.
    LazyRow(
        modifier = modifier
            .fillMaxWidth(),
        state = state,
        contentPadding = contentPadding,
        horizontalArrangement = Arrangement.spacedBy(spacing),
    ) {
        itemsIndexed(items, key = key) { index, item ->
            // derivedStateOf: the item only recomposes when the computed scale/alpha pair changes.
            val visual by remember(state, index) {
                // The lambda captures the item's position index, so the result is for whatever
                // item sits at that position.
                derivedStateOf {
                    val info = state.layoutInfo
                    val visibleItem = info.visibleItemsInfo.firstOrNull { it.index == index }
                    // The fallback pair equals unit = 0.5 (halfway), not the full edge values of
                    // 0.92 / 0.8.
                    if (visibleItem == null) {
                        // Not laid out this frame: edge treatment.
                        0.96f to 0.9f
                    } else {
                        val viewportCenter = (info.viewportStartOffset + info.viewportEndOffset) / 2f
                        val itemCenter = visibleItem.offset + visibleItem.size / 2f
                        val distance = kotlin.math.abs(itemCenter - viewportCenter)
                        // Example: viewport 0..1000 gives a centre of 500; an item centred at 750
                        // gives unit 0.5, so scale 0.96 and alpha 0.9. The 1f floor avoids
                        // dividing by zero on an empty viewport.
                        val unit = (distance / viewportCenter.coerceAtLeast(1f)).coerceIn(0f, 1f)
                        val scale = 1f - 0.08f * unit   // ~1.0 centred → 0.92 edges
                        val alpha = 1f - 0.2f * unit    // mild fade, no disappear
                        scale to alpha
                    }
                }
            }
            val scale = visual.first
            val alpha = visual.second
            Box(
                modifier = Modifier.graphicsLayer {
                    // graphicsLayer scales about the tile's centre at draw time, so layout size
                    // and spacing stay unchanged.
                    scaleX = scale
                    scaleY = scale
                    this.alpha = alpha
                },
                contentAlignment = Alignment.TopStart,
            ) {
                // Scale and alpha are already applied here, so content that applies them again
                // compounds the effect.
                itemContent(item, scale, alpha)
            }
        }
    }
}
