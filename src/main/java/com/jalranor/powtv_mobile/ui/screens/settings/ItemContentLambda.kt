/*
 * Renders one lazy-list entry by index: it looks the item up in items, wraps it in a
 * ReorderableItem keyed by the category name, and hands the row body to ReorderableRowContent
 * together with the dragging flag the library supplies.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

public class ItemContentLambda(
    private val items: List<CategoryVisibilityUi>,
    private val reorderState: ReorderableLazyListState,
    private val onToggle: (String, Boolean) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = this.items[index]
        with(scope) {
            ReorderableItem(this@ItemContentLambda.reorderState, item.name) { isDragging ->
                ReorderableRowContent(
                    item = item,
                    onToggle = onToggle
                )(this, isDragging)
            }
        }
    }
}
