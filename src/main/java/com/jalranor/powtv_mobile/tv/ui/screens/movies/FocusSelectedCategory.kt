/*
 * Scrolls the category list to the selected category when it is off screen, yields, then requests
 * focus; runCatching swallows failures from either call.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.movies

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.yield

internal suspend fun focusSelectedCategory(
    categoryListState: LazyListState,
    categoriesState: State<List<String>>,
    selectedCategoryState: State<String>,
    categoryListFocusRequester: FocusRequester
) {
    // Index in the deduplicated list: [A, B, A, C] with C selected gives 2; a missing category
    // gives -1 and skips scrolling.
    val selectedIndex = categoriesState.value.distinct().indexOf(selectedCategoryState.value)
    if (
        selectedIndex >= 0 &&
        categoryListState.layoutInfo.visibleItemsInfo.none {
            it.index == selectedIndex
        }
    ) {
        runCatching {
            categoryListState.scrollToItem(selectedIndex)
        }
    }
    // Let the list lay out before requesting focus on the selected item.
    yield()
    runCatching {
        categoryListFocusRequester.requestFocus()
    }
}
