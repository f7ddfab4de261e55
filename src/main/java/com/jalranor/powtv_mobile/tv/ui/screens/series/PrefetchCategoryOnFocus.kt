package com.jalranor.powtv_mobile.tv.ui.screens.series

/** Pre-fetches the category in the background when it gains focus. */
internal class PrefetchCategoryOnFocus(
    private val viewModel: com.jalranor.powtv_mobile.ui.viewmodel.SeriesViewModel,
    private val category: String,
) : (androidx.compose.ui.focus.FocusState) -> Unit {
    /**
     * Runs on every focus change, but only gaining focus starts a prefetch.
     */
    override fun invoke(it: androidx.compose.ui.focus.FocusState) {
            if (it.isFocused) viewModel.prefetchCategory(category)
        }
}
