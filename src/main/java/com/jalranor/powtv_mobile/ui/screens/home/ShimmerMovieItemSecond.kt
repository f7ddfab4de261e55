/*
 * Shows the same shimmer movie row as ShimmerMovieItemFirst, sized from posterWidth in dp. The
 * list can use it as a second placeholder row.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.ui.components.ShimmerMovieSection

internal class ShimmerMovieItemSecond(
    private val posterWidth: Float
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        ShimmerMovieSection(
            "",
            posterWidth = posterWidth.dp
        )
    }
}
