/*
 * Draws one category button in a lazy column. The button is tinted when its category equals
 * selectedCategory, and it calls onPrefetch when it gains focus and onSelect when clicked. The
 * shared focusRequester is attached only to the row whose index equals categoryFocusTargetIndex.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.tv.ui.screens.movies.translateCategoryTv

/**
 * One row of the categories column. D-pad up on the first row and down on the last row
 * are consumed so focus stays inside the list.
 */
@Composable
fun LazyItemScope.CategoryListItem(
    items: List<String>,
    index: Int,
    selectedCategory: String,
    categoryFocusTargetIndex: Int,
    focusRequester: FocusRequester,
    onPrefetch: (String) -> Unit,
    categories: List<String>,
    onSelect: (String) -> Unit,
) {
    // The raw category string is used for the selection match and for both callbacks; only the
    // visible label is translated.
    val category = items[index]
    val catSelected = category == selectedCategory
    val catColors = ButtonDefaults.colors(
        containerColor = if (catSelected) Color(0x40FFFFFF) else Color.Transparent,
        contentColor = if (catSelected) Color.White else Color.White.copy(alpha = 0.7f),
        focusedContainerColor = Color(0xFFE50914),
        focusedContentColor = Color.White,
    )
    val catShape = ButtonDefaults.shape(shape = RoundedCornerShape(8.dp))
    val itemMod = Modifier
        .fillMaxWidth()
        .then(
            if (index == categoryFocusTargetIndex) {
                Modifier.focusRequester(focusRequester)
            } else {
                Modifier
            },
        )
        .onFocusChanged { if (it.isFocused) onPrefetch(category) }
        .onPreviewKeyEvent { event ->
            val ne = event.nativeKeyEvent
            // True consumes the press. Key-up events and all other keys return false and pass on.
            // The last-row test uses categories.size, not items.size: with 5 categories, down is
            // consumed at index 4.
            ne.action == AndroidKeyEvent.ACTION_DOWN &&
                (
                    (ne.keyCode == AndroidKeyEvent.KEYCODE_DPAD_UP && index == 0) ||
                        (ne.keyCode == AndroidKeyEvent.KEYCODE_DPAD_DOWN && index == categories.size - 1)
                    )
        }
    Button(
        onClick = { onSelect(category) },
        modifier = itemMod,
        shape = catShape,
        colors = catColors,
    ) {
        // The label is shown on a single line and cut with an ellipsis if it overflows.
        Text(
            text = translateCategoryTv(category),
            modifier = Modifier.padding(vertical = 8.dp),
            fontWeight = if (catSelected) FontWeight.Bold else FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
