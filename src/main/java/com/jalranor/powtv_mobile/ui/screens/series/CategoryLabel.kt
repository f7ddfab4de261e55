/*
 * Shows a category name on a single line, cutting off overflowing text with an ellipsis.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

@Composable
fun CategoryLabel(label: String) = Text(
    text = label,
    overflow = TextOverflow.Ellipsis,
    maxLines = 1
)
