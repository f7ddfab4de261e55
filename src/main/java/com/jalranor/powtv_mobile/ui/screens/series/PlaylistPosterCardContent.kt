/*
 * Fills a card column with a black-backed poster, keyed for shared-element transitions by origin
 * and localId. A thin watch-progress bar is overlaid when there is progress. All inputs come from
 * the constructor, so new values need a new instance.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.components.PosterArt
import com.jalranor.powtv_mobile.ui.utils.sharedPoster

/**
 * Card body for a playlist card: a shared-element poster that uses the item's logo,
 * falling back to its backdrop. A red [LinearProgressIndicator] is pinned to the bottom
 * edge when the watch [progress] is above zero.
 */
class PlaylistPosterCardContent(
    private val item: PlaylistItem,
    private val origin: String,
    private val progress: Float,
) {

    /**
     * Because it is an extension on ColumnScope, it can only be called from inside a Column's
     * content.
     */
    @Composable
    fun ColumnScope.invoke() {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // A blank logoUrl is treated like null, so an empty string falls through to
            // backdropUrl. If both are blank or null, PosterArt gets null along with tmdbId.
            val logoUrl = item.logoUrl?.takeIf { it.isNotBlank() }
                ?: item.backdropUrl?.takeIf { it.isNotBlank() }
                // With origin "home" and localId 42, the shared key is "home_42". A destination
                // using that same key pairs with this poster.
                PosterArt(
                    url = logoUrl, // Landscape card images fallback to backdropUrl
                    contentDescription = item.name,
                    modifier = Modifier.fillMaxSize().background(Color.Black)
                        .sharedPoster("${origin}_${item.localId}"),
                    tmdbId = item.tmdbId,
                )

            // A progress of zero or below draws nothing, so unwatched items show no empty track.
            if (progress > 0f) {
                // zIndex 1 keeps the 4 dp bar above the poster at the bottom edge. The fraction
                // sets the filled width, so 0.25 fills a quarter.
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(4.dp)
                        .align(Alignment.BottomCenter)
                        .zIndex(1f),
                    color = Color.Red,
                    trackColor = Color.Gray.copy(alpha = 0.3f),
                )
            }
        }
    }
}
