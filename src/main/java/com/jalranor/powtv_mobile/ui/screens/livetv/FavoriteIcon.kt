/*
 * Draws a heart whose shape and tint follow the selected flag, with no content description; it can
 * only be called from inside an AnimatedContentScope.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun AnimatedContentScope.FavoriteIcon(selected: Boolean) {
    val icon = if (selected) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder
    // When unselected, the tint is onSurface at 60% alpha, a dimmed tone that follows light and
    // dark themes.
    val tint = if (selected) MaterialTheme.colorScheme.primary
               else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
    Icon(icon, contentDescription = null, tint = tint)
}
