/*
 * Renders one category tab button in a lazy list, highlighted when its title equals the current
 * filter value. Key events pass first through a CategoryEdgeKeyFilter built from the tab's index
 * and uiCategories. Clicks run a CategoryClickAction that receives the title, the favorites
 * string, the request callback and the shared filter state. Both handlers are remembered, so
 * recomposition reuses them until their inputs change.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme

internal class CategoryTabItem(
    private val items: List<String>,
    private val uiCategories: List<String>,
    private val filter: MutableState<String>,
    private val strFavorites: String,
    private val onRequestCategory: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
        val title = items[idx]
        // Selection is plain string equality with the shared filter state, and reading
        // filter.value here makes the tab recompose whenever the filter changes.
        val isSelected = title == filter.value
        val containerColor = if (isSelected) MaterialTheme.colorScheme.primary else Color.Transparent
        // An unselected tab without focus shows white at 85% opacity on a transparent container,
        // while a focused tab always uses the primary colors.
        val contentColor = if (isSelected) MaterialTheme.colorScheme.onPrimary else Color.White.copy(alpha = 0.85f)
        val btnHandlerMod = Modifier
            .fillMaxWidth()
            .onPreviewKeyEvent(remember(idx, uiCategories) {
                CategoryEdgeKeyFilter(idx, uiCategories)
            })
        Button(
            onClick = remember(filter, title, strFavorites, onRequestCategory) {
                CategoryClickAction(title, strFavorites, onRequestCategory, filter)
            },
            modifier = btnHandlerMod,
            shape = ButtonDefaults.shape(shape = RoundedCornerShape(8.dp)),
            colors = ButtonDefaults.colors(
                containerColor = containerColor,
                contentColor = contentColor,
                focusedContainerColor = MaterialTheme.colorScheme.primary,
                focusedContentColor = MaterialTheme.colorScheme.onPrimary,
            ),
        ) {
            // The label is built on each recomposition and invoked on the button's content scope.
            CategoryButtonLabel(title)(this)
        }
    }
}
