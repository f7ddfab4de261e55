package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.components.ShimmerMovieSection

/** Loading placeholder for the trending movies section. */
class ShimmerTrendingItem(
    private val posterWidth: Dp
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Shares the trending_movies_week title with the ranked row, so the heading stays the same
        // once data replaces the shimmer.
        ShimmerMovieSection(
            title = stringResource(R.string.trending_movies_week),
            posterWidth = posterWidth
        )
    }
}
