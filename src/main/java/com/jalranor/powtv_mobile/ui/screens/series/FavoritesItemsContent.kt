/*
 * Draws one favorites row entry at an index as a Material card of fixed width and height. A tap
 * goes through FavoritesItemClick and a long press uses the handler that traktLongPress returns.
 * Both are attached through bounceClick. FavoritesCardContent draws the inside of the card from
 * the same item, origin and toggle callback.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.components.traktLongPress
import com.jalranor.powtv_mobile.ui.utils.bounceClick

class FavoritesItemsContent(
    private val items: List<PlaylistItem>,
    private val cardWidth: Dp,
    private val cardHeight: Dp,
    private val onItemClick: (PlaylistItem) -> Unit,
    private val origin: String,
    private val onToggleFavorite: (Int, Boolean) -> Unit,
) {
    @Composable
    operator fun invoke(lazyRowScope: LazyItemScope, index: Int) {
        val item = items[index]
        val modifier = Modifier
            .width(cardWidth)
            .height(cardHeight)
        // Called on each composition with the current item; its result is passed to bounceClick as
        // onLongClick.
        val pressState = traktLongPress(item)
        // Remembered per callback and item, so recompositions keep the same click handler object.
        val onClick = remember(onItemClick, item) { FavoritesItemClick(onItemClick, item) }
        // A new object is built on each composition, unlike the remembered click handler, and it
        // is invoked with the card's column scope.
        val cardContent =
            FavoritesCardContent(
                item,
                origin,
                onToggleFavorite
            )
        Card(
            modifier = modifier.bounceClick(onLongClick = pressState, onClick = onClick),
            shape = MaterialTheme.shapes.large,
            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
            content = {
                cardContent(this)
            },
        )
    }
}
