/*
 * Fills a lazy-list slot with a placeholder skeleton row sized from the landscape card width. It
 * passes 18.dp and 12.dp through to TvRowSkeleton unchanged.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.TvHomeScreenSkeletonItem(landscapeCardWidth: Dp) {
    // Five 16:9 placeholder cards
    TvRowSkeleton(landscapeCardWidth, 16f / 9f, 5, 18.dp, 12.dp)
}
