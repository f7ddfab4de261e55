/*
 * Draws one category filter chip for a lazy list index. The chip shows the translated category, is
 * selected while the shared state holds that exact category, and on click asks the view model to
 * select it.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.jalranor.powtv_mobile.ui.screens.series.translateCategory
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel

private class ItemContent(
    private val items: List<String>,
    private val viewModel: LiveTvViewModel,
    private val selectedCategoryDelegate: State<String?>,
) {
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        val cat = items[i]
        // The click lambda is remembered per view model and category, so recompositions reuse one
        // instance.
        FilterChip(
            selected = cat == selectedCategoryDelegate.value,
            onClick = remember(viewModel, cat) { { viewModel.selectCategory(cat) } },
            label = { Text(translateCategory(cat)) },
        )
    }
}
