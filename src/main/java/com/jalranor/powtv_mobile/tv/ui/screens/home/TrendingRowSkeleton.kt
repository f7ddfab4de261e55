/*
 * Draws a placeholder for the trending series row, passing the landscape card width and a 16:9
 * ratio to the shared skeleton.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal class TrendingRowSkeleton(
    private val landscapeCardWidth: Dp,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
      TvRowSkeleton(landscapeCardWidth, 16f / 9f, 5, 18.dp, 12.dp)
    }
}
