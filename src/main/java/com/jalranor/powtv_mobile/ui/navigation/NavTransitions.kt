/*
 * Defines reusable navigation transitions for route composables in three families: scale, slide
 * and fade. The scale and slide families each pair an enter and exit for forward navigation with a
 * pop enter and pop exit for back navigation. Enters run for 380 ms with the emphasized easing.
 * Exits run for 260 ms with the default tween easing, so the outgoing screen clears before the
 * incoming one settles.
 */
package com.jalranor.powtv_mobile.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween

/**
 * Shared navigation transition specs for route composables.
 */
private const val DUR_IN = 380
/**
 * Kept shorter than DUR_IN so exits finish before enters do.
 */
private const val DUR_OUT = 260
/**
 * With control points (0.2, 0) and (0, 1), the curve rises steeply early, so motion is
 * front-loaded and then eases into place.
 */
private val Emphasized = CubicBezierEasing(0.2f, 0f, 0f, 1f)

/** Grow-from-center on enter. */
val scaleEnter: AnimatedContentTransitionScope<*>.() -> EnterTransition = {
    fadeIn(tween(DUR_IN, easing = Emphasized)) +
        scaleIn(
            tween(DUR_IN, easing = Emphasized),
            initialScale = 0.92f,
        )
}

/** Outgoing screen fades while scaling up slightly — pairs with `scaleEnter`. */
val scaleExit: AnimatedContentTransitionScope<*>.() -> ExitTransition = {
    fadeOut(tween(DUR_OUT)) + scaleOut(tween(DUR_OUT), targetScale = 1.05f)
}

/** Reverse of `scaleExit` — content shrinks back into place on back. */
val scalePopEnter: AnimatedContentTransitionScope<*>.() -> EnterTransition = {
    fadeIn(tween(DUR_IN, easing = Emphasized)) +
        scaleIn(
            tween(DUR_IN, easing = Emphasized),
            initialScale = 1.05f,
        )
}

/** Reverse of `scaleEnter` — content shrinks slightly as it fades out on back. */
val scalePopExit: AnimatedContentTransitionScope<*>.() -> ExitTransition = {
    fadeOut(tween(DUR_OUT)) + scaleOut(tween(DUR_OUT), targetScale = 0.92f)
}

/** Slide-from-right on enter. */
val slideEnter: AnimatedContentTransitionScope<*>.() -> EnterTransition = {
    slideInHorizontally(
        tween(DUR_IN, easing = Emphasized),
        initialOffsetX = { it },
    ) + fadeIn(tween(DUR_IN))
}

/**
 * The outgoing screen drifts left by only a quarter of its width while fading. On a 1080 px screen
 * it ends at -270 px, which gives a parallax feel against slideEnter's full-width entry.
 */
val slideExit: AnimatedContentTransitionScope<*>.() -> ExitTransition = {
    slideOutHorizontally(
        tween(DUR_OUT),
        targetOffsetX = { -it / 4 },
    ) + fadeOut(tween(DUR_OUT))
}

/**
 * Starts at -1/4 width, the same point where slideExit left this screen, so back navigation
 * retraces the forward motion.
 */
val slidePopEnter: AnimatedContentTransitionScope<*>.() -> EnterTransition = {
    slideInHorizontally(
        tween(DUR_IN, easing = Emphasized),
        initialOffsetX = { -it / 4 },
    ) + fadeIn(tween(DUR_IN))
}

/**
 * The popped screen leaves by its full width to the right, reversing slideEnter.
 */
val slidePopExit: AnimatedContentTransitionScope<*>.() -> ExitTransition = {
    slideOutHorizontally(
        tween(DUR_OUT),
        targetOffsetX = { it },
    ) + fadeOut(tween(DUR_OUT))
}

/** Quiet fade. */
val fadeEnter: AnimatedContentTransitionScope<*>.() -> EnterTransition = { fadeIn(tween(DUR_IN)) }

/**
 * Pairs with fadeEnter; no pop variants are defined for the fade family.
 */
val fadeExit: AnimatedContentTransitionScope<*>.() -> ExitTransition = { fadeOut(tween(DUR_OUT)) }
