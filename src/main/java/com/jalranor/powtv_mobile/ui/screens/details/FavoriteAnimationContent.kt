/*
 * Shows the favorite heart for a playlist item and animates between the filled and outlined icons
 * whenever isFavorite flips.
 */
package com.jalranor.powtv_mobile.ui.screens.details

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.data.model.PlaylistItem

@Composable
internal fun FavoriteAnimationContent(content: PlaylistItem) {
    // AnimatedContent is keyed on isFavorite alone, so other changes to content do not trigger a
    // transition.
    AnimatedContent(
        targetState = content.isFavorite,
        transitionSpec = {
            scaleIn(animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f)) togetherWith
                scaleOut(animationSpec = tween(durationMillis = 150))
        },
        label = "favorite_animation"
    ) { targetState ->
        if (targetState) {
            // Favorited uses a red filled heart with its own content description, so screen
            // readers announce the state and not just the icon.
            Icon(
                imageVector = Icons.Default.Favorite,
                contentDescription = stringResource(R.string.details_favorited),
                tint = Color.Red,
                modifier = Modifier.size(20.dp)
            )
        } else {
            // Both branches use 20dp, so the icon keeps its size across the swap and only the
            // scale animation changes it.
            Icon(
                imageVector = Icons.Default.FavoriteBorder,
                contentDescription = stringResource(R.string.details_not_favorited),
                tint = Color.White,
                modifier = Modifier.size(20.dp)
            )
        }
    }
}
