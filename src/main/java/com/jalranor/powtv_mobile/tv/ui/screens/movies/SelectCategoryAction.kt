/*
 * Binds one category to a click or Enter action that hands it to the view model's selectCategory.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.movies

import com.jalranor.powtv_mobile.ui.viewmodel.MoviesViewModel

/**
     * Chọn category khi click/Enter.
     */
    internal class SelectCategoryAction(
        private val viewModel: MoviesViewModel,
        private val category: String,
    ) : () -> Unit {
        override fun invoke() {
            viewModel.selectCategory(category)
        }
    }
