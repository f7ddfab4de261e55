package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

import b9.q_2
import b9.r_2
import b9.s_2
import b9.w
import b9.x_2

internal class ReorderableRowContent(private val item: CategoryVisibilityUi, private val onToggle: (String, Boolean) -> Unit) {
    @Composable
    operator fun invoke(scope: s_2, isDragging: Boolean) {
        val name = this.item.name
        // The row shows visibility, which is the inverse of the stored hidden flag.
        val visible = !this.item.hidden
        val modifier = Modifier.composed(
            factory = w(
                scope as x_2,
                q_2.e,
                r_2.e
            )
        )
        // The listener is rebuilt only when onToggle or the item changes, so drag recompositions
        // keep the same instance.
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
            modifier = modifier,
            onToggle = toggleListener
        )
    }
}
