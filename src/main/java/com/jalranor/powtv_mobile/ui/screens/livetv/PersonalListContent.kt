/*
 * Draws the personal-list icon, a check variant when isPersonalList is true and a plain add icon
 * otherwise. Each toggle is animated by scaling the new icon in from zero as the old one scales
 * out.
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
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.filled.PlaylistAddCheck
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun `PersonalListContent`(
    isPersonalList: Boolean
) {
    // Created once, since it captures no state. The underdamped spring (ratio 0.5) makes the
    // incoming icon bounce past full size, and the outgoing icon collapses in a 150 ms tween.
    val scaleTransition = remember<AnimatedContentTransitionScope<Boolean>.() -> ContentTransform> { {
        scaleIn(initialScale = 0f, animationSpec = spring(
            dampingRatio = 0.5f,
            stiffness = 200f
        )) togetherWith scaleOut(targetScale = 0f, animationSpec = tween(durationMillis = 150))
    } }
    // Reading isPersonalListState inside the content lets each animated copy render its own state
    // while both are briefly on screen.
    AnimatedContent(
        targetState = isPersonalList,
        transitionSpec = scaleTransition,
        label = "personal_list_animation"
    ) { isPersonalListState ->
        Icon(
            imageVector = if (isPersonalListState) Icons.Default.PlaylistAddCheck else Icons.AutoMirrored.Filled.PlaylistAdd,
            contentDescription = "Personal list"
        )
    }
}
