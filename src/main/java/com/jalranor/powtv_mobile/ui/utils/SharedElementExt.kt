/*
 * Tags a poster with a shared-element animation when both transition scopes are present in the
 * composition, and otherwise returns the modifier unchanged. Posters with the same id on two
 * screens share the key "poster_" plus id, so their bounds animate over a 400 ms tween.
 */
package com.jalranor.powtv_mobile.ui.utils

import androidx.compose.animation.BoundsTransform
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.core.tween
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

@OptIn(ExperimentalSharedTransitionApi::class)
fun Modifier.sharedPoster(id: String): Modifier = composed {
    val sharedScope = LocalSharedTransitionScope.current
    val animScope = LocalAnimatedVisibilityScope.current
    // If either local was never provided, its default of null applies and the poster renders with
    // no transition.
    if (sharedScope != null && animScope != null) {
        with(sharedScope) {
            val state = rememberSharedContentState(key = "poster_$id")
            Modifier.sharedElement(
                state,
                animScope,
                boundsTransform = remember { BoundsTransform { _, _ -> tween(400) } },
            )
        }
    } else {
        Modifier
    }
}
