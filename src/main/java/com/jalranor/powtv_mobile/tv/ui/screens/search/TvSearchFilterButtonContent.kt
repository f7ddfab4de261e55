/*
 * Composable row content for a search filter button, drawing its label in the body-medium style.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.search

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

/**
 * Filter button inner content — label text, bold when selected or focused.
 */
class TvSearchFilterButtonContent(
    private val isSelected: Boolean,
    private val label: String,
    private val isFocused: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The text is bold when this filter is selected or the tile has focus, and medium
        // otherwise; reading isFocused.value here makes the label recompose when focus changes.
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = if (isSelected || isFocused.value) FontWeight.Bold else FontWeight.Medium,
        )
    }
}
