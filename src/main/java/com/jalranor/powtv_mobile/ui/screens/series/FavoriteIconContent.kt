/*
 * Shows a favorite icon that swaps between a primary-tinted filled heart and an
 * onSurfaceVariant-tinted outline heart. The state is fixed at construction, so a caller passes a
 * new instance with the changed flag to make AnimatedContent play the companion's scale
 * transition.
 */
package com.jalranor.powtv_mobile.ui.screens.series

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
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.TransformOrigin

/** Favorite toggle icon that scales in/out between the filled and outline icons. */
class FavoriteIconContent(
    private val isFavorite: Boolean,
) {

    /**
     * Invoked like a function, as in FavoriteIconContent(isFavorite)(), from inside a composition.
     */
    @Composable
    operator fun invoke() {
        // Only a change of isFavorite between recompositions starts the transition. The lambda
        // gets the state being drawn, which for the outgoing icon differs from isFavorite.
        AnimatedContent(
            targetState = isFavorite,
            transitionSpec = { favoriteContentTransform() },
            label = "favorite_animation",
        ) { isFav ->
            if (isFav) {
                Icon(
                    imageVector = Icons.Filled.Favorite,
                    contentDescription = "Favorite",
                    tint = MaterialTheme.colorScheme.primary,
                )
            } else {
                Icon(
                    imageVector = Icons.Outlined.FavoriteBorder,
                    contentDescription = "Not favorite",
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }

    companion object {
        /**
         * The incoming icon springs up from scale 0 with damping 0.5, so it overshoots before
         * settling. The outgoing icon shrinks to 0 over a fixed 150 ms.
         */
        fun AnimatedContentTransitionScope<Boolean>.favoriteContentTransform(): ContentTransform =
            scaleIn(
                animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f),
                initialScale = 0f, // Start from 0 (invisible)
                transformOrigin = TransformOrigin.Center, // Strict center scaling
            ) togetherWith scaleOut(
                animationSpec = tween(150),
                targetScale = 0f, // End at 0 (invisible)
                transformOrigin = TransformOrigin.Center,
            )
    }
}
