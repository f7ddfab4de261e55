/*
 * Holds fixed composable lambdas for the home screen as object fields, so each one is built once
 * and the same instance is passed to every composition. The first two are list-item bodies: a
 * full-width warning banner and a centred empty-state message. The others fill slots: a shimmer
 * placeholder for images that are still loading, a favourite icon that switches on a Boolean, and
 * plain close, favourite and arrow icons. No state is shared. Each lambda reads theme colours and
 * string resources only when it runs. Lambdas with receivers must run in their scope: a lazy list
 * item, a SubcomposeAsyncImage loading slot, or AnimatedContent.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.jalranor.powtv_mobile.R
import com.jalranor.powtv_mobile.ui.components.ShimmerBox

// Shared composable lambdas used by the home screen.
object ComposableSingletonsHomeScreen {
    // Banner shown when the playlist has expired
    internal val lambda1: @Composable LazyItemScope.() -> Unit = {
        Row(modifier =
            Modifier.fillMaxWidth()
                .background(color = Color(0xFFB00020))
                .statusBarsPadding()
                .padding(horizontal = 16.dp, vertical = 10.dp)
            ,
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            content = {
                // The Row modifier applies the background before statusBarsPadding, so the fill
                // reaches under the status bar while this icon and the text sit below it. The icon
                // has no content description, so screen readers skip it and announce only the
                // banner text.
                Icon(imageVector = Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White)
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = stringResource(id = R.string.playlist_expired_banner),
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        )
    }

    // Empty state shown when there is no content
    internal val lambda2: @Composable LazyItemScope.() -> Unit = {
        Box(modifier =
            Modifier.fillMaxWidth()
                .padding(32.dp)
            ,
            contentAlignment = Alignment.Center,
            content = {
                // spacedBy puts 8dp only between the two texts, not around them, and the outer
                // 32dp padding keeps the message away from the list edges.
                Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally, content = {
                    Text(
                        text = stringResource(id = R.string.no_content_available),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // Uses the title's colour at 0.7 alpha, so the hint reads as secondary text
                    // while still following light and dark themes.
                    Text(
                        text = stringResource(id = R.string.configure_playlist_hint),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.bodyMedium
                    )
                })
            }
        )
    }

    /**
     * Runs only while the painter is in the Loading state. Filling the full size makes the shimmer
     * take the image's bounds, so the layout does not jump when the image arrives.
     */
    internal val lambda3: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
        ShimmerBox(modifier = Modifier.fillMaxSize())
    }

    /**
     * The Boolean is AnimatedContent's target state. For example, true gives the filled heart in
     * the primary colour and false gives the outlined heart in white, and AnimatedContent animates
     * between the two when the value flips.
     */
    internal val lambda4: @Composable AnimatedContentScope.(Boolean) -> Unit = {
        val icon = if (it) Icons.Default.Favorite else Icons.Default.FavoriteBorder
        val tint = if (it) MaterialTheme.colorScheme.primary else Color.White
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = tint
        )
    }

    /**
     * Takes no receiver, so it fits any slot typed as a plain composable lambda.
     */
    internal val lambda5: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
            tint = Color.White
        )
    }

    /**
     * Matches the true branch of lambda4: a filled heart in the primary colour.
     */
    internal val lambda6: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Favorite,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * Same placeholder as lambda3, kept as a separate instance for a second loading slot.
     */
    internal val lambda7: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
        ShimmerBox(modifier = Modifier.fillMaxSize())
    }

    /**
     * The auto-mirrored icon flips in right-to-left layouts, so the arrow always points toward the
     * end side.
     */
    internal val lambda8: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
