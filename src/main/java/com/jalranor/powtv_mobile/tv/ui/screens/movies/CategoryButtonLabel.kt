/*
 * Renders the one-line label of a category button. The shown name comes from translateCategoryTv,
 * and the weight is bold only while the button is selected.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.movies

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text

/**
     * Content của nút category: một dòng, dấu "...", chữ đậm khi đang được chọn.
     */
    @Composable
    internal fun RowScope.CategoryButtonLabel(category: String, isSelected: Boolean) {
        // One line with Ellipsis trims long names so that each button keeps a single row, with 6
        // dp of padding above and below the text.
        Text(
            text = translateCategoryTv(category),
            modifier = Modifier.padding(vertical = 6.dp),
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
