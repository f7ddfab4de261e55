/*
 * Draws one favorites card by index as a fixed-size, elevated card whose tap reports the item to
 * onItemClick and whose long press uses the handler from traktLongPress(item). Inside, poster art
 * fills the card over black and is tagged with sharedPoster under the key origin_localId. A heart
 * button sits over the top-start corner and removes the item from favorites through
 * onToggleFavorite.
 */
package com.jalranor.powtv_mobile.ui.screens.movies

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.components.PosterArt
import com.jalranor.powtv_mobile.ui.components.traktLongPress
import com.jalranor.powtv_mobile.ui.utils.bounceClick
import com.jalranor.powtv_mobile.ui.utils.sharedPoster

class FavoritesItemContent(
    private val items: List<PlaylistItem>,
    private val cardWidth: Dp,
    private val cardHeight: Dp,
    private val onItemClick: (PlaylistItem) -> Unit,
    private val origin: String,
    private val onToggleFavorite: (Int, Boolean) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
                        // The index must lie in 0 until items.size, or this lookup throws.
                        val item = items[index]
                        // bounceClick carries both the tap and the long press, and the card size
                        // comes only from cardWidth and cardHeight, whatever the art's
                        // proportions.
                        Card(
                            modifier = Modifier
                                .width(cardWidth)
                                .height(cardHeight)
                                .bounceClick(
                                    onLongClick = traktLongPress(item),
                                    onClick = { onItemClick(item) }
                                ),
                            shape = MaterialTheme.shapes.large,
                            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
                        ) {
                            // The box fills the card so the poster can cover it fully, while the
                            // heart button is placed over the poster's top-start corner.
                            Box(
                                modifier = Modifier.fillMaxSize(),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // The url prefers logoUrl and falls back to backdropUrl, with
                                // blank strings counted as missing. For example, logo "" and
                                // backdrop "b.jpg" give "b.jpg", and when both are null or blank
                                // the url is null.
                                PosterArt(
                                    url     = item.logoUrl?.takeIf { it.isNotBlank() }
                                             ?: item.backdropUrl?.takeIf { it.isNotBlank() },
                                    contentDescription = item.name,
                                    modifier = Modifier
                                                  .fillMaxSize()
                                                  .background(Color.Black)
                                                  .sharedPoster("${origin}_${item.localId}"),
                                    tmdbId  = item.tmdbId
                                )

                                // Removes the item from favorites.
                                IconButton(
                                    onClick = { onToggleFavorite(item.localId, false) },
                                    modifier = Modifier.align(Alignment.TopStart)
                                ) {
                                    // The filled heart is shown for every card, and the button
                                    // always passes false, so a tap can only remove the item and
                                    // never add it.
                                    Icon(Icons.Filled.Favorite, contentDescription = null)
                                }
                            }
                        }
                    
    }
}
