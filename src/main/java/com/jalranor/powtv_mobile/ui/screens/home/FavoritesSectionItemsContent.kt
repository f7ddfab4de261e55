/*
 * Draws one favorites card per lazy list slot: the list calls invoke with a slot index, which
 * reads and casts that element of items, then builds a Card with poster art and an unfavorite
 * button on top. Taps and the button report back only through onOpen and onUnfavorite, so the
 * caller owns any change to the favorites list.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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

/**
 * The items list is read on every invoke, so it must hold a PlaylistItem at each index the lazy
 * list requests.
 */
class FavoritesSectionItemsContent(
    private val items: List<*>,
    private val cardWidth: Dp,
    private val onOpen: (PlaylistItem) -> Unit,
    private val onUnfavorite: (PlaylistItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items, or an element that is null or not a PlaylistItem, throws here.
        val item = items[index] as PlaylistItem
        // Width comes from cardWidth and height is fixed at 210dp. A tap opens the item and a long
        // press uses traktLongPress(item).
        Card(
            modifier = Modifier
                .width(cardWidth)
                .height(210.dp)
                .bounceClick(
                    onLongClick = traktLongPress(item),
                    onClick = { onOpen(item) }
                ),
            shape = MaterialTheme.shapes.large,
                        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
        ) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    // Uses logoUrl and falls back to backdropUrl only when logoUrl is null.
                    PosterArt(
                        url = item.logoUrl ?: item.backdropUrl,
                        contentDescription = item.name,
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black),
                        tmdbId = item.tmdbId,
                    )
                    // Placed after PosterArt in the Box, so it is drawn over the art.
                    IconButton(
                        onClick = { onUnfavorite(item) },
                        modifier = Modifier.align(Alignment.TopStart),
                        content = ComposableSingletonsHomeScreen.lambda6,
                    )
                }
            }
        }
}
