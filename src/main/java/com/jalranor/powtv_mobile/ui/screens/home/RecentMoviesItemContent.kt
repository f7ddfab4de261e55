/*
 * Draws one fixed-height card for the playlist item at a given index, tapping it calls the
 * supplied callback and long-pressing it runs the action from traktLongPress. The instance holds
 * the list, width and callback, and each call to it renders one item.
 */
package com.jalranor.powtv_mobile.ui.screens.home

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

// Renders the recent-movie card for one index of the lazy list.
internal class RecentMoviesItemContent(
    private val items: List<PlaylistItem>,
    private val cardWidth: Dp,
    private val onClick: (PlaylistItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall inside items, or the lookup throws IndexOutOfBoundsException.
        val item = items[index]
        val longPress = traktLongPress(item)
        // Keyed on onClick and item, so recompositions reuse the same lambda until either one
        // changes.
        val clickAction = remember(onClick, item) {
            { onClick(item) }
        }
        Card(
            modifier = Modifier
                .width(cardWidth)
                .height(250.dp)
                .bounceClick(
                    onClick = clickAction,
                    onLongClick = longPress,
                ),
            shape = MaterialTheme.shapes.large,
            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
        ) {
            // Builds the poster content for this item and runs it inside the card's column scope.
            RecentMoviePosterContent(item)(this)
        }
    }
}
