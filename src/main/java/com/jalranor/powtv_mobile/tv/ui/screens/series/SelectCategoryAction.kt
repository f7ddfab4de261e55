/*
 * Click action that makes the series view model select the given category.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.series

internal class SelectCategoryAction(
    private val viewModel: com.jalranor.powtv_mobile.ui.viewmodel.SeriesViewModel,
    private val category: String,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectCategory(category)
    }
}
