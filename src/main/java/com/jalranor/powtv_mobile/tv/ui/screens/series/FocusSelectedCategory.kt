package com.jalranor.powtv_mobile.tv.ui.screens.series

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.yield

/**
 * Scrolls the selected category into view when it is not visible, then yields
 * and requests focus on the category list. Failures of either step are ignored.
 */
internal suspend fun focusSelectedCategory(
    categoryListState: LazyListState,
    categories: State<List<String>>,
    selectedCategory: State<String>,
    categoryListFocusRequester: FocusRequester
) {
    val focusedCategoryIndex = categories.value
        .distinct()
        .indexOf(selectedCategory.value)
    // A result of -1 means the selection is not among the categories, so nothing is scrolled.
    if (focusedCategoryIndex >= 0 &&
        categoryListState.layoutInfo.visibleItemsInfo.none { it.index == focusedCategoryIndex }
    ) {
        runCatching {
            categoryListState.scrollToItem(focusedCategoryIndex)
        }
    }
    // Gives the scrolled-to item a chance to be composed before its requester is used.
    yield()
    // requestFocus throws when no composed button holds the requester.
    runCatching { categoryListFocusRequester.requestFocus() }
}
