/*
 * Draws the lazy list slot at index as a FeaturedItemCard, and throws if that element isn't a
 * PlaylistItem.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.jalranor.powtv_mobile.data.model.PlaylistItem

class FeaturedCarouselItemsContent(
    private val items: List<*>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index] as PlaylistItem
        FeaturedItemCard(item = item)
    }
}
