/*
 * Renders one recent-channel card as three layers stacked in a full-size box: the channel logo
 * cropped to fill, a darkening gradient over it, and the channel name at the bottom-left. Later
 * layers draw on top of earlier ones, so the gradient sits between logo and text and keeps the
 * white name readable over light images.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import com.jalranor.powtv_mobile.data.model.PlaylistItem

internal class LiveRecentCardContent(
    private val channel: PlaylistItem,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The black background shows through while the logo loads, because the loading slot is
            // only an empty box.
            SubcomposeAsyncImage(
                model = channel.logoUrl,
                contentDescription = channel.name,
                modifier = Modifier.fillMaxSize().background(Color.Black),
                loading = { Box(modifier = Modifier.fillMaxSize()) },
                contentScale = ContentScale.Crop
            )
            // The gradient starts 40 px (not dp) from the top; above that it is fully transparent,
            // and below it darkens towards 85% black at the bottom.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f)),
                            startY = 40f
                        )
                    )
            )
            Text(
                text = channel.name,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(10.dp),
                style = MaterialTheme.typography.labelLarge,
                color = Color.White,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
