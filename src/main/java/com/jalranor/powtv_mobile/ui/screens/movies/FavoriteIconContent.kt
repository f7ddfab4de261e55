/*
 * Shows a heart icon, filled when the flag given at construction is true and outlined otherwise,
 * and animates the change with a scale transition. The flag is fixed per instance, so the
 * animation runs only when a later recomposition builds this class with the other value at the
 * same call site. AnimatedContent then swaps the icons using the enter/exit pair from
 * scaleTransition.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal class FavoriteIconContent(
    private val isFavorite: Boolean
) {
    @Composable
    operator fun invoke() {
        // The content lambda gets the state being drawn, which is the old value while exiting and
        // the new one while entering, so the icon must be chosen from `favorite` rather than
        // `isFavorite`.
        AnimatedContent(
            targetState = isFavorite,
            transitionSpec = { scaleTransition(this) },
            label = "favorite_animation"
        ) { favorite ->
            Icon(
                imageVector = if (favorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                contentDescription = null
            )
        }
    }

    companion object {
        fun scaleTransition(
            scope: AnimatedContentTransitionScope<Boolean>
        ): ContentTransform {
            // The incoming icon grows in on an underdamped spring (damping 0.5 overshoots, then
            // settles), while the outgoing icon shrinks away over a fixed 150 ms tween at the same
            // time.
            return scaleIn(
                animationSpec = spring(
                    dampingRatio = 0.5f,
                    stiffness = 200.0f
                )
            ) togetherWith scaleOut(
                animationSpec = tween(
                    durationMillis = 150
                )
            )
        }
    }
}
