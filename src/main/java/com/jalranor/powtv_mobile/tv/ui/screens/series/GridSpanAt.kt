/*
 * Adapts an item-aware span function to the scope-and-index form a lazy grid calls. It looks up
 * the item at each index, which must lie within items.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.series

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class GridSpanAt(
    private val span: (LazyGridItemSpanScope, Int, Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(gridItemSpanScope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(gridItemSpanScope, index, items[index])
}
