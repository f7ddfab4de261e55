package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import com.jalranor.powtv_mobile.data.model.PlaylistItem

/**
 * Handles the content transition (scale animation) for the Favorite status icon.
 *
 * This class manages the animation that plays when a channel is toggled as favorite or unfavorite.
 * It uses [AnimatedContent] to animate between the two states.
 *
 * @property channel The [PlaylistItem] whose favorite status triggers the animation.
 */
internal class FavoriteTransition(
    private val channel: PlaylistItem
) {
    @Composable
    fun invoke() {
        // Animates only when channel.isFavorite changes. Both the outgoing and incoming icons are
        // drawn with the flag they were composed with.
        AnimatedContent(
            targetState = channel.isFavorite,
            transitionSpec = { contentTransform() },
            label = "favorite_animation"
        ) { isFavorite ->
            FavoriteIcon(selected = isFavorite)
        }
    }

    /**
     * Same spring-in and 150 ms scale-out as PersonalListTransition, so both corner buttons
     * animate alike. Editing one without the other makes them differ.
     */
    companion object {
        /**
         * Defines the transition used when toggling the Favorite icon.
         */
        fun contentTransform() =
            scaleIn(
                animationSpec = spring(
                    dampingRatio = Spring.DampingRatioMediumBouncy,
                    stiffness = Spring.StiffnessLow
                ),
                initialScale = 0f
            ) togetherWith scaleOut(
                animationSpec = tween(durationMillis = 150),
                targetScale = 0f
            )
    }
}
