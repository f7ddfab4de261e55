/*
 * Draws a 24 dp icon that follows a shared Boolean state, showing ViewList when true and
 * ViewModule when false, and animates each change. AnimatedContent keys on the state's value, so
 * writing that MutableState elsewhere recomposes this content and plays the transition.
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
import androidx.compose.material.icons.filled.ViewList
import androidx.compose.material.icons.filled.ViewModule
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Contenu animé pour liste personnelle
internal class PersonalListAnimatedContent(
    private val localIsPersonalList: MutableState<Boolean>
)  {
    /**
     * Color.Unspecified as tint keeps the vector's own colors, and the null contentDescription
     * leaves the icon without an accessibility label.
     */
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Each switch scales the new icon up from zero with a bouncy, low-stiffness spring while
        // the old one shrinks to zero over 150 ms, both running together.
        AnimatedContent(
            targetState = localIsPersonalList.value,
            transitionSpec = {
                scaleIn(
                    animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessLow),
                    initialScale = 0f
                ) togetherWith scaleOut(
                    animationSpec = tween(150),
                    targetScale = 0f
                )
            },
            label = "personal_list_animation"
        ) { isPersonalList ->
            Icon(
                imageVector = if (isPersonalList) Icons.Filled.ViewList else Icons.Filled.ViewModule,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = Color.Unspecified
            )
        }
    }
}
