/*
 * Draws the featured-series row's loading placeholder as one lazy-list item, using the shimmer
 * section with the same localized title and poster width as the loaded row.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.components.ShimmerMovieSection

internal class FeaturedSeriesShimmerItem(
    private val posterWidth: Dp
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        with(item) {
            ShimmerMovieSection(androidx.compose.ui.res.stringResource(R.string.featured_series), posterWidth)
        }
    }
}
