/*
 * Draws a 24 dp heart icon that follows a shared Boolean state, filled when true and outlined when
 * false, and animates between the two. AnimatedContent keys on the state's current value, so any
 * write to that MutableState elsewhere recomposes this content and plays the swap transition.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Contenu animé pour favori
internal class FavoriteAnimatedContent(
    private val localIsFavorite: MutableState<Boolean>
)  {
    /**
     * Color.Unspecified as tint leaves the vector's own colors unfiltered, and the null
     * contentDescription gives the icon no accessibility label.
     */
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // On each change the incoming icon springs up from zero scale with medium bounce and low
        // stiffness, while the outgoing one shrinks to zero over 150 ms; togetherWith runs both at
        // once.
        AnimatedContent(
            targetState = localIsFavorite.value,
            transitionSpec = {
                scaleIn(
                    animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessLow),
                    initialScale = 0f
                ) togetherWith scaleOut(
                    animationSpec = tween(150),
                    targetScale = 0f
                )
            },
            label = "favorite_animation"
        ) { isFavorite ->
            Icon(
                imageVector = if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = Color.Unspecified
            )
        }
    }
}
