package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.runtime.MutableState

/**
 * Click handler for a category button: selects the category and
 * requests it, unless it is the favorites category.
 */
internal class CategoryClickAction(
    private val cat: String,
    private val strFavorites: String,
    private val onRequestCategory: (String) -> Unit,
    private val filterState: MutableState<String>
) : () -> Unit {
    override operator fun invoke() {
        // The filter is always set first. Favorites is then selected locally without a request,
        // while every other category also calls onRequestCategory.
        filterState.value = cat; if (cat != strFavorites) { onRequestCategory(cat) }
    }
}
