/*
 * Holds a reusable composable grid-item lambda for loading states; it ignores the item index, so
 * every placeholder cell renders identically.
 */
package com.jalranor.powtv_mobile.ui.screens.tmdb

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.ui.components.ShimmerBox

/**
 * Because lambda1 is a var, reassigning it changes the placeholder for all later callers;
 * aspectRatio 0.6666667f makes the height 1.5 times the cell width.
 */
object TmdbListScreenSingletons {
    // Placeholder grid cell: a 2:3 poster-shaped shimmer box
    internal var lambda1: @Composable (LazyGridItemScope.(Int) -> Unit) =
        { _ ->
            ShimmerBox(
                modifier = Modifier.Companion
                    .fillMaxWidth()
                    .aspectRatio(0.6666667f),
                shape = RoundedCornerShape(14.dp),
            )
        }
}
