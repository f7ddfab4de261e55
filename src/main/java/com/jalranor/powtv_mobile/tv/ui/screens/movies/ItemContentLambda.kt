/*
 * Renders one category row of a lazy list as a TV button, colored by whether it matches the
 * selected category, with click and focus-change handlers built from the view model and that
 * category.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.movies

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import com.jalranor.powtv_mobile.ui.viewmodel.MoviesViewModel

class ItemContentLambda(
    private val items: List<*>,
    private val categoryListFocusRequester: FocusRequester,
    private val viewModel: MoviesViewModel,
    private val selectedCategoryState: State<String>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Items must be Strings; any other element makes this cast throw.
        val category = items[index] as String
        val selected = category == selectedCategoryState.value

        Button(
            onClick = remember(viewModel, category) {
                // remember keyed on viewModel and category keeps one action instance across
                // recompositions, rebuilding it only when either key changes; the focus handler
                // below follows the same rule.
                SelectCategoryAction(viewModel, category)
            },
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (selected) {
                        // Only the selected row carries the shared focus requester, so
                        // requestFocus from focusSelectedCategory lands on that row.
                        Modifier.focusRequester(categoryListFocusRequester)
                    } else {
                        Modifier
                    }
                )
                .onFocusChanged(
                    remember(viewModel, category) {
                        CategoryFocusHandler(viewModel, category)
                    }
                ),
            shape = ButtonDefaults.shape(RoundedCornerShape(8.dp)),
            colors = ButtonDefaults.colors(
                containerColor = if (selected) {
                    // An unfocused selected row gets a translucent white fill (alpha 0x40 of
                    // 0xFF); focus overrides both fills with AccentRed.
                    Color(0x40FFFFFF)
                } else {
                    Color.Transparent
                },
                contentColor = if (selected) Color.White else Color.White.copy(alpha = 0.70f),
                focusedContainerColor = AccentRed,
                focusedContentColor = Color.White
            )
        ) {
            CategoryButtonLabel(category, selected)
        }
    }
}
