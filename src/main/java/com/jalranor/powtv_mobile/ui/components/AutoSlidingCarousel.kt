/*
 * Shows a horizontally swipeable pager of items that advances on its own every autoSlideDuration
 * milliseconds, wrapping back to the first page after the last, and pauses while the user drags. A
 * LaunchedEffect keyed on the current page, drag state and item count waits, then animates to the
 * next page. Landing on that page changes the current page, which restarts the effect and so forms
 * the repeating timer. When there are at least two items, a row of dots overlaid at the bottom
 * highlights the current page with a larger white dot.
 */
package com.jalranor.powtv_mobile.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

@Composable
fun <T> AutoSlidingCarousel(
    items: List<T>,
    modifier: Modifier = Modifier,
    autoSlideDuration: Long = 4000L,
    pagerState: PagerState = rememberPagerState(pageCount = { items.size }),
    itemContent: @Composable (T) -> Unit,
) {
    // Drag state comes from the pager's own interaction source, so touching the carousel changes a
    // key and cancels any pending slide.
    val isDragged by pagerState.interactionSource.collectIsDraggedAsState()

    // Restarts whenever the current page, the dragging state or the item count changes.
    LaunchedEffect(pagerState.currentPage, isDragged, items.size) {
        // If the user is touching the carousel, we don't want to auto-slide
        if (isDragged || items.isEmpty()) return@LaunchedEffect

        // A key change cancels this delay, so a manual swipe restarts the full countdown from the
        // new page.
        delay(autoSlideDuration)
        
        // The modulo wraps the last page back to the first; for example, with 3 items page 2 goes
        // to (2+1)%3 = 0. The empty-list return above keeps this from taking a modulo by zero.
        val nextPage = (pagerState.currentPage + 1) % items.size
        
        pagerState.animateScrollToPage(
            page = nextPage,
            animationSpec = tween(durationMillis = 800)
        )
    }

    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        HorizontalPager(
            state = pagerState
        ) { page ->
            itemContent(items[page])
        }

        // A single item has no other page to point to, so the dots are shown only for two or more
        // items.
        if (items.size > 1) {
            Surface(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 8.dp),
                shape = CircleShape,
                color = Color.Transparent
            ) {
                DotsIndicator(
                    totalDots = items.size,
                    selectedIndex = pagerState.currentPage
                )
            }
        }
    }
}

@Composable
fun DotsIndicator(totalDots: Int, selectedIndex: Int) {
    Row(
        modifier = Modifier.padding(8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each dot animates its own size between 8 and 10 dp, so the newly selected dot grows
        // while the previous one shrinks.
        repeat(totalDots) { i ->
            val animatedDotSize by animateFloatAsState(
                targetValue = if (i == selectedIndex) 10f else 8f,
                label = ""
            )

            Box(
                modifier = Modifier
                    .padding(2.dp)
                    .clip(CircleShape)
                    .background(if (i == selectedIndex) Color.White else Color.Gray)
                    .size(animatedDotSize.dp)
            )
        }
    }
}
