/*
 * Draws a filled heart tinted with the theme's primary color when isFav is true, and an outlined
 * white heart otherwise; callers use the class like a function through its invoke operator.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Small icon-content composable for the favorite toggle inside a carousel card.
 */
internal class FavoriteIconContent(private val isFav: Boolean) {
    @Composable
    operator fun invoke() {
        // With contentDescription null, the icon itself gives accessibility services no label.
        Icon(
            imageVector = if (isFav) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
            contentDescription = null,
            tint = if (isFav) MaterialTheme.colorScheme.primary else Color.White
        )
    }
}
