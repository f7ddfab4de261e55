/*
 * Holds a reusable composable lambda that shows the boot splash inside an animated visibility
 * scope.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.main

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

object TvMainScreenSingletons {
    internal val lambda1: @Composable (AnimatedVisibilityScope.() -> Unit) = { TvBootSplash() }
}
