/*
 * Holds ready-made composable lambdas as fixed values in one object, so each is built once and the
 * same instance is reused wherever it is passed as a slot. Most draw a single icon with a null
 * content description, which marks it as decorative to accessibility services. Two fill their
 * space with a ShimmerBox while an async image is loading. One shows a bold white label, and one
 * switches between a filled and an outlined heart by a Boolean.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.components.ShimmerBox

object ComposableSingletonsMoviesScreen {

  /**
   * The tint is read from the current MaterialTheme, so it follows the theme in effect where the
   * lambda is composed.
   */
  internal val lambda_1: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Favorite,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.primary,
    )
  }

  /**
   * Size and tint are fixed at 24dp and white, so this icon ignores the theme colors.
   */
  internal val lambda_2: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_nav_settings),
        contentDescription = null,
        modifier = Modifier.size(24.dp),
        tint = Color.White
    )
  }

  // Loading placeholder for a SubcomposeAsyncImage
  internal val lambda_3: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    ShimmerBox(modifier = Modifier.fillMaxSize())
  }

  /**
   * The padding insets the label 8dp on each side and 4dp above and below within its container.
   */
  internal val lambda_4: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.hero_badge_movie),
        color = Color.White,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
    )
  }

  /**
   * The Boolean is the target state passed by AnimatedContent: true draws a filled heart in the
   * primary color, false an outlined heart in white.
   */
  internal val lambda_5: @Composable AnimatedContentScope.(Boolean) -> Unit = { isFavorite ->
    Icon(
        imageVector = if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
        contentDescription = null,
        tint = if (isFavorite) MaterialTheme.colorScheme.primary else Color.White
    )
  }

  /**
   * The auto-mirrored arrow flips to point left in right-to-left layouts.
   */
  internal val lambda_6: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
  }

  // Loading placeholder for a SubcomposeAsyncImage
  internal val lambda_7: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    ShimmerBox(modifier = Modifier.fillMaxSize())
  }

  /**
   * Padding is applied before fillMaxSize, so the icon fills only what is left after 12dp on each
   * side; in a 56dp box it draws at 32dp.
   */
  internal val lambda_8: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.PlayArrow,
        contentDescription = null,
        tint = Color.White,
        modifier = Modifier
            .padding(12.dp)
            .fillMaxSize()
    )
  }
}
