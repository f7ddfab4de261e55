/*
 * Draws a favorite heart that is filled when isFavorite is true and outlined otherwise. Each
 * change of the flag is animated: the new icon scales up from zero while the old one scales down
 * to zero.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun `FavoriteContent`(
    isFavorite: Boolean
) {
    // Remembered with no keys because it captures nothing. The damping of 0.5 makes the incoming
    // icon overshoot before it settles, while the outgoing icon shrinks over a fixed 150 ms.
    val scaleTransition = remember<AnimatedContentTransitionScope<Boolean>.() -> ContentTransform> { {
        scaleIn(initialScale = 0f, animationSpec = spring(
            dampingRatio = 0.5f,
            stiffness = 200f
        )) togetherWith scaleOut(targetScale = 0f, animationSpec = tween(durationMillis = 150))
    } }
    // The icon is chosen from isFavoriteState, not isFavorite, so the exiting copy keeps its old
    // heart during the swap.
    AnimatedContent(
        targetState = isFavorite,
        transitionSpec = scaleTransition,
        label = "favorite_animation"
    ) { isFavoriteState ->
        Icon(
            imageVector =
                if (isFavoriteState) Icons.Default.Favorite
                else Icons.Default.FavoriteBorder,
            contentDescription = "Favorite"
        )
    }
}
