/*
 * Draws animated placeholders for content that is still loading. ShimmerEffect moves a diagonal
 * gradient band in an endless loop, ShimmerBox clips it to a shape, and ShimmerMovieSection
 * arranges a title or shimmering title bar above a row of placeholder cards.
 */
package com.jalranor.powtv_mobile.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Teintes du reflet : fond sombre et bande plus claire qui le traverse. */
private val ShimmerBase = Color(0xFF1C1C22)
private val ShimmerHighlight = Color(0xFF2E2E36)

/** Surface de chargement : une bande claire balaie le fond en diagonale, en boucle. */
@Composable
fun ShimmerEffect(modifier: Modifier = Modifier) {
    // Each call starts its own transition, so shimmers composed at different moments run out of
    // phase.
    val transition = rememberInfiniteTransition(label = "shimmer")
    // The offset runs linearly from 0 to 1200 in 1200 ms, about 1 px per ms, then restarts at 0.
    val offset by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1200f,
        animationSpec = infiniteRepeatable(tween(durationMillis = 1200, easing = LinearEasing), RepeatMode.Restart),
        label = "shimmerOffset",
    )
    // The gradient spans a 400 px diagonal ending at (offset, offset). At offset 600 it runs from
    // (200,200) to (600,600) with the highlight at (400,400). Beyond both ends it keeps
    // ShimmerBase, so only that band looks lighter.
    val brush = Brush.linearGradient(
        colors = listOf(ShimmerBase, ShimmerHighlight, ShimmerBase),
        start = Offset(offset - 400f, offset - 400f),
        end = Offset(offset, offset),
    )
    // Offsets are absolute pixels from the box's top-left, so a small box sees the band only for
    // the part of each cycle when the band crosses it.
    Box(modifier = modifier.background(brush))
}

/** [ShimmerEffect] découpé à [shape]. */
@Composable
fun ShimmerBox(modifier: Modifier = Modifier, shape: Shape = RectangleShape) {
    // The clip is added after the caller's modifier, so the caller's size and padding apply first.
    ShimmerEffect(modifier = modifier.clip(shape))
}

/**
 * Rangée d'affiches factices pendant le chargement d'une section : le titre (ou une barre
 * animée quand il est vide) puis des cartes de [posterWidth] × [posterHeight].
 */
@Composable
fun ShimmerMovieSection(title: String, posterWidth: Dp, posterHeight: Dp = posterWidth * 1.5f) {
    // posterHeight defaults to 1.5 times the width; for example, 100 dp wide gives 150 dp tall
    // cards.
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        // A whitespace-only title counts as empty and gets the 140 × 20 dp animated bar.
        if (title.isNotBlank()) {
            Text(
                text = title,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
        } else {
            ShimmerBox(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp).size(140.dp, 20.dp),
                shape = RoundedCornerShape(6.dp),
            )
        }
        // Scrolling is disabled, and the row always holds six cards with 12 dp gaps, however many
        // fit on screen.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            userScrollEnabled = false,
        ) {
            items(6) {
                Card(
                    modifier = Modifier.size(posterWidth, posterHeight),
                    shape = MaterialTheme.shapes.large,
                    content = ComposableSingletonsShimmerSections.lambda1,
                )
            }
        }
    }
}
