/*
 * Renders one entry of a lazy list as a 110 dp tall card that calls onPlay with its item when
 * tapped. The caller builds the class once with the whole list and card width, then invokes it
 * with an index inside a LazyItemScope. The card body is delegated to LiveRecentCardContent.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.ui.utils.bounceClick

internal class LiveRecentItemContent(
    private val items: List<PlaylistItem>,
    private val cardWidth: Dp,
    private val onPlay: (PlaylistItem) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items; an out-of-range index throws IndexOutOfBoundsException,
        // so the lazy list's item count has to match items.size.
        val item = items[index]
        Card(
            modifier = Modifier
                .width(cardWidth)
                .height(110.dp)
                .bounceClick { onPlay(item) },
            shape = MaterialTheme.shapes.large,
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
            content = { with(LiveRecentCardContent(item)) { invoke() } }
        )
    }
}
