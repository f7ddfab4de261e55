/*
 * Draws one row of a vertical category list as a TV Button. Clicking the row writes its category
 * into the shared currentCategory state, and that state also decides which row shows the selected
 * background. Row 0 carries catFocus so callers can move focus into the list. A preview key
 * handler stops D-pad focus from leaving past the first or last row.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.multiview

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text

@Composable
internal fun CategoryItem(
    scope: LazyItemScope,
    i: Int,
    items: List<String>,
    catFocus: FocusRequester,
    categories: List<String>,
    currentCategory: MutableState<String>,
    labelFor: (String) -> String,
) {
    // Row index i picks the label from items, but the last-row check further down measures
    // categories.size instead.
    val cat = items[i]
    // Reading currentCategory.value here makes this row recompose when the selection changes.
    val selected = cat == currentCategory.value
    val colors =
        ButtonDefaults.colors(
            containerColor =
                if (selected) {
                    // Translucent white marks the selected row while it is unfocused. A focused
                    // row uses the focused colors instead.
                    Color(0x40FFFFFF)
                } else {
                    Color.Transparent
                },
            contentColor = Color.White,
            focusedContainerColor = Color(0xFFE50914),
            focusedContentColor = Color.White,
        )
    val shape = ButtonDefaults.shape(shape = RoundedCornerShape(8.dp))
    val modifier =
        Modifier
            .fillMaxWidth()
            .then(
                if (i == 0) {
                    // Only row 0 gets catFocus, so a requestFocus on it always lands on the first
                    // category.
                    Modifier.focusRequester(catFocus)
                } else {
                    Modifier
                },
            ).onPreviewKeyEvent(
                // Swallow UP on the first and DOWN on the last category so focus stays in the list
                remember(i, categories) {
                    { event: KeyEvent ->
                        val ne = event.nativeKeyEvent
                        // Returning true consumes the key before the Button sees it, and only
                        // key-down (action 0) is checked. For example, with 5 categories DOWN is
                        // swallowed at i = 4 and UP at i = 0. Any other press passes through.
                        ne.action == 0 &&
                            ((ne.keyCode == 19 && i == 0) ||
                                (ne.keyCode == 20 && i == categories.size - 1))
                    }
                },
            )
    val onClick =
        remember(cat) {
            {
                // remember(cat) keeps this lambda stable across recompositions. Clicking the
                // already selected row writes the same value again.
                currentCategory.value = cat
            }
        }
    Button(onClick = onClick, modifier = modifier, shape = shape, colors = colors) {
        Text(
            text = labelFor(cat),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        )
    }
}
