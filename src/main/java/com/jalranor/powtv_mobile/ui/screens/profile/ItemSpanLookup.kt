/*
 * Turns a span function that works on a profile into the index-based span lambda a lazy grid
 * calls. Each index is looked up in items before delegating.
 */
package com.jalranor.powtv_mobile.ui.screens.profile

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.jalranor.powtv_mobile.data.model.UserProfile

class ItemSpanLookup(private val span: (LazyGridItemSpanScope, UserProfile) -> GridItemSpan, private val items: List<UserProfile>)
: Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(
        lazyGridItemSpanScope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan {
        // The index must fall within items.
        return span(lazyGridItemSpanScope, items[index])
    }
}
