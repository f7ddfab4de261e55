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
 * Handles the content transition (scale animation) for the Personal List status icon.
 *
 * This class manages the animation that plays when a channel is added to or removed from the user's personal list.
 * It uses [AnimatedContent] to animate between the two states.
 *
 * @property channel The [PlaylistItem] whose personal list status triggers the animation.
 */
internal class PersonalListTransition(
    private val channel: PlaylistItem
) {
    @Composable
    fun invoke() {
        // The animation runs only when channel.isPersonalList changes between recompositions. The
        // old icon and the new one are each drawn with their own flag value during the swap. The
        // label names this transition in animation tooling.
        AnimatedContent(
            targetState = channel.isPersonalList,
            transitionSpec = { contentTransform() },
            label = "personal_list_animation"
        ) { isPersonalList ->
            PersonalListIcon(selected = isPersonalList)
        }
    }

    /**
     * The incoming icon grows from scale 0 on a bouncy, low-stiffness spring, so it overshoots and
     * then settles. The outgoing icon shrinks to 0 in a fixed 150 ms. This matches
     * FavoriteTransition.
     */
    companion object {
        /**
         * Defines the transition used when toggling the Personal List icon.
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
