/*
 * Renders one single-line card row for a category inside a column. The translated category name
 * sits on the left and a primary-tinted play icon on the right, pushed apart by SpaceBetween and
 * centred vertically.
 */
package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.ui.screens.series.translateCategory

internal class CategoryCardContent(
    private val category: String
) {
    /**
     * This is an operator extension on ColumnScope, so an instance can be called like a composable
     * from inside a Column's content lambda.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The raw category passes through translateCategory before display, and the text is
            // limited to one line with an ellipsis when it does not fit.
            Text(
                text = translateCategory(this@CategoryCardContent.category),
                color = MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium
            )

            // With a null contentDescription, accessibility services treat the icon as decorative.
            Icon(
                imageVector = Icons.Default.PlayArrow,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }
}
