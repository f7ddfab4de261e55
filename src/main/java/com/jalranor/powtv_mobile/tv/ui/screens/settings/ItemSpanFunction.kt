/*
 * Adapts a span lambda that needs the item into the scope-and-index form a lazy grid expects,
 * fetching the item from items at that index.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.jalranor.powtv_mobile.data.model.PlaylistItem

private class ItemSpanFunction(
    private val span: (scope: LazyGridItemSpanScope, index: Int, item: PlaylistItem) -> GridItemSpan,
    private val items: List<PlaylistItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, index, items[index])
}
