package com.jalranor.powtv_mobile.ui.screens

import android.view.View
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import kotlinx.coroutines.awaitCancellation

/**
 * Runs [block], where a window's content is first set, with its endless animations (spinners,
 * pulses) held still: asking for frame after frame, they would keep the paused main looper from
 * ever settling while one is on screen.
 */
@OptIn(InternalComposeUiApi::class)
fun <T> withStillAnimations(block: () -> T): T = WindowRecomposerPolicy.withFactory(still) { block() }

private object NoInfiniteAnimations : InfiniteAnimationPolicy {
    override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation()
}

@OptIn(InternalComposeUiApi::class)
private val still = object : WindowRecomposerFactory {
    override fun createRecomposer(windowRootView: View) = windowRootView.createLifecycleAwareWindowRecomposer(NoInfiniteAnimations)
}
