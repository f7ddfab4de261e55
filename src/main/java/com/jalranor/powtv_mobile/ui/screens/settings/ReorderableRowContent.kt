/*
 * Draws one category row inside the reorderable scope. It derives the visible flag from hidden and
 * builds a drag-handle modifier from the scope. It then passes both, with the dragging state, to
 * CategoryRow. Switch changes go through a CategoryRowToggleListener, which reports the item's
 * name with the new value.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import sh.calvin.reorderable.ReorderableCollectionItemScope

internal class ReorderableRowContent(private val item: CategoryVisibilityUi, private val onToggle: (String, Boolean) -> Unit) {
    @Composable
    operator fun invoke(scope: ReorderableCollectionItemScope, isDragging: Boolean) {
        val name = this.item.name
        val visible = !this.item.hidden
        // Only the handle starts a drag.
        val modifier = with(scope) { Modifier.draggableHandle() }
        // Keyed on the handler and the item, so an item replaced after a visibility change gets a
        // listener built from its current data.
        val toggleListener = remember(this.onToggle, this.item) {
            CategoryRowToggleListener(
                onToggle = this.onToggle,
                item = this.item
            )
        }
        CategoryRow(
            name,
            visible,
            isDragging,
            dragHandleModifier = modifier,
            onVisibleChange = toggleListener
        )
    }
}
