/*
 * Renders one entry of a TV category list as a full-width button; focus changes go to a prefetch
 * handler and a click selects the category. Only the selected entry carries the list's focus
 * requester, so requesting focus on the list lands on the current category. The selected entry is
 * also tinted.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.series

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import com.jalranor.powtv_mobile.tv.ui.screens.movies.AccentRed
import com.jalranor.powtv_mobile.ui.viewmodel.SeriesViewModel

@Composable
internal fun LazyItemScope.CategoryButton(
    categories: List<String>,
    index: Int,
    categoryListFocusRequester: FocusRequester,
    viewModel: SeriesViewModel,
    selectedCategoryState: State<String>
) {
    // index must lie within categories.
    val category = categories[index]
    // Selection compares category text, not position.
    val isSelected = category == selectedCategoryState.value
    // Keyed on viewModel and category so both handlers are kept across recompositions and rebuilt
    // only when either changes.
    val onFocusChange = remember(viewModel, category) { PrefetchCategoryOnFocus(viewModel, category) }
    val onClick = remember(viewModel, category) { SelectCategoryAction(viewModel, category) }
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .then(if (isSelected) Modifier.focusRequester(categoryListFocusRequester) else Modifier)
            .onFocusChanged(onFocusChange),
        colors = ButtonDefaults.colors(
            containerColor = if (isSelected) Color(0x40FFFFFF) else Color.Transparent,
            contentColor = if (isSelected) Color.White else Color.White.copy(alpha = 0.7f),
            focusedContainerColor = AccentRed,
            focusedContentColor = Color.White
        ),
        shape = ButtonDefaults.shape(shape = RoundedCornerShape(8.dp))
    ) {
        CategoryButtonLabel(category, isSelected)
    }
}
