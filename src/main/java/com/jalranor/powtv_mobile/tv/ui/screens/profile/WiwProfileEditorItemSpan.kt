/*
 * Turns a span function of scope, index and item into the two-argument span function a lazy grid
 * uses, reading the item at itemIndex.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.profile

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class WiwProfileEditorItemSpan(
    private val span: (LazyGridItemSpanScope, Int, Any?) -> GridItemSpan,
    private val items: List<*>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The parameter named index is the span scope, not a position.
     */
    override fun invoke(index: LazyGridItemSpanScope, itemIndex: Int): GridItemSpan =
        span(index, itemIndex, items[itemIndex])
}
