/*
 * Turns a span function of scope, index and item into the scope-and-index form a lazy grid span
 * takes, fetching the item from items.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.search

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.jalranor.powtv_mobile.data.model.PlaylistItem

import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

/**
 * Span of a search result grid item.
 */
internal class ResultSpan(
    private val span: Function3<LazyGridItemSpanScope, Int, PlaylistItem, GridItemSpan>,
    private val items: List<PlaylistItem>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * An index outside items throws IndexOutOfBoundsException before span runs.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int) = span.invoke(
        scope,
        index,
        items[index],
    )
}
