/*
 * Renders the lazy-list entry at the given index as a StandardItemCard; every element must be a
 * PlaylistItem, or the cast throws.
 */
package com.jalranor.powtv_mobile.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.jalranor.powtv_mobile.data.model.PlaylistItem

class CategoryItemContent(
    private val items: List<*>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        StandardItemCard(items[index] as PlaylistItem)
    }
}
