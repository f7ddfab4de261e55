/*
 * Draws the body of one TMDB-matched series card as layers in a box: the poster fills the card,
 * then a dark top gradient and a favorite button when a toggle callback is given, then a thin
 * progress bar along the bottom when progress is above zero. The card keeps no state. A tap
 * reports the item's localId together with the negated isFavorite flag, and the heart icon changes
 * only when the caller passes a new isFavorite value. The poster's shared-element key combines
 * origin and localId, so the same series shown under different origins gets different keys.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.ui.components.PosterArt
import com.jalranor.powtv_mobile.ui.model.MatchedTmdbTv
import com.jalranor.powtv_mobile.ui.utils.sharedPoster

/**
 * A null onToggleFavorite hides all favorite controls, and progress is drawn as a fraction, where
 * 0.5 fills half the width.
 */
internal class TmdbNormalCardBody(
    private val item: MatchedTmdbTv,
    private val origin: String,
    private val posterUrl: String?,
    private val title: String,
    private val onToggleFavorite: ((Int, Boolean) -> Unit)?,
    private val isFavorite: Boolean,
    private val progress: Float
) {
    @Composable
    fun invoke(card: ColumnScope) {
        // Children are stacked in declaration order with top-start alignment, so later layers draw
        // over the poster.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // With origin "trending" and localId 42 the shared key is "trending_42", while tmdbId
            // uses the separate TMDB id.
            PosterArt(
                url = posterUrl,
                contentDescription = title,
                modifier = Modifier.fillMaxSize().sharedPoster("${origin}_${item.localId}"),
                tmdbId = item.tmdb.id
            )
            // The gradient and the button appear or vanish together, depending only on whether a
            // callback was given.
            if (onToggleFavorite != null) {
                // The brush runs from 60% black at y = 0 to transparent at y = 100 pixels,
                // darkening only the top edge behind the icon.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                colors = listOf(
                                    Color.Black.copy(alpha = 0.6f),
                                    Color.Transparent
                                ),
                                startY = 0f,
                                endY = 100f
                            )
                        )
                )

                // The click sends the opposite of the current flag, so when isFavorite is false it
                // calls back with (localId, true).
                IconButton(
                    onClick = { onToggleFavorite.invoke(item.localId, !isFavorite) },
                    modifier = Modifier.align(Alignment.TopStart)
                ) {
                    // The transition runs only when isFavorite changes: the new icon springs in
                    // from scale 0 with a bouncy, low-stiffness spring while the old one shrinks
                    // to 0 over 150 ms.
                    AnimatedContent(
                        targetState = isFavorite,
                        transitionSpec = {
                            (scaleIn(
                                initialScale = 0f,
                                animationSpec = spring(
                                    dampingRatio = Spring.DampingRatioMediumBouncy,
                                    stiffness = Spring.StiffnessLow
                                )
                            ) togetherWith scaleOut(
                                targetScale = 0f,
                                animationSpec = tween(150)
                            ))
                        },
                        label = "favorite_animation"
                    ) { isFav ->
                        Icon(
                            imageVector = if (isFav) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                            contentDescription = "Toggle Favorite",
                            tint = if (isFav) Color(0xFF4DD0E1) else Color.White,
                            modifier = Modifier.size(34.dp)
                        )
                    }
                }
            }
            // Zero or negative progress shows no bar at all, so unstarted items have no empty
            // track.
            if (progress > 0f) {
                // zIndex(1f) keeps the bar above the other layers along the bottom edge.
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.fillMaxWidth().height(4.dp).align(Alignment.BottomCenter).zIndex(1f),
                    color = Color.Red,
                    trackColor = Color.Gray.copy(alpha = 0.3f)
                )
            }
        }
    }
}
