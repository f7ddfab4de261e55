/*
 * Keeps two lazy-list item lambdas that draw placeholder rows as shared single values, so each
 * composition reuses the same instance.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

object ComposableSingletons {
    /**
     * Differs from lambda_2 only in its third and fourth arguments.
     */
    internal val lambda_1: @Composable LazyItemScope.() -> Unit = {
        TvRowSkeleton(PortraitCardWidth, 0.6666667f, 10, 4.dp)
    }
    internal val lambda_2: @Composable LazyItemScope.() -> Unit = {
        TvRowSkeleton(PortraitCardWidth, 0.6666667f, 8, 14.dp)
    }
}
