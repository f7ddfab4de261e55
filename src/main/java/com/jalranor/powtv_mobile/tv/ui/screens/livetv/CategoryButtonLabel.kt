/*
 * Renders a category name through translateCategoryTv as a single non-wrapping line that ends in
 * an ellipsis when it is too long for the button.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.tv.ui.screens.movies.translateCategoryTv

/** Content of a category button in the EPG guide overlay. */
internal class CategoryButtonLabel(private val cat: String) {
    @Composable
    operator fun invoke(buttonScope: RowScope) {
        val cat = cat
    // With softWrap off and maxLines at 1, the label never grows the button taller.
    Text(
        text = translateCategoryTv(cat),
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1
    )
    }
}
