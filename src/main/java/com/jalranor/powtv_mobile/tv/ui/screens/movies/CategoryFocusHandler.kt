/*
 * Wraps one category as a focus callback that asks the view model to prefetch it when its button
 * gains focus.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.movies

import androidx.compose.ui.focus.FocusState
import com.jalranor.powtv_mobile.ui.viewmodel.MoviesViewModel

/**
     * Prefetch category khi focus vào nút category.
     */
    internal class CategoryFocusHandler(
        private val viewModel: MoviesViewModel,
        private val category: String,
    ) : (FocusState) -> Unit {
        override fun invoke(it: FocusState) {
            // Losing focus triggers nothing.
            if (it.isFocused) viewModel.prefetchCategory(category)
        }
    }
