/*
 * Draws one sidebar tab's title from the tab's string resource on a single line, bold when the tab
 * is selected and medium weight otherwise. Because it is an extension on AnimatedVisibilityScope,
 * it can only be called inside an animated-visibility block, although the body never uses that
 * receiver.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.main

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

@Composable
internal fun AnimatedVisibilityScope.TvNavItemLabel(
    tab: TvTab,
    isSelected: Boolean,
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(tab.titleRes),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
            maxLines = 1,
        )
    }
}
