/*
 * Draws a language tag as a small, bold, white label with tight padding for a cross-profile source
 * card.
 */
package com.jalranor.powtv_mobile.ui.screens.details

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun CrossProfileSourceCardLangText(lang: String) {
    // The color is fixed to white rather than taken from the theme, so only the typography follows
    // MaterialTheme.
    Text(
        text = lang,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
        color = Color.White,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall
    )
}
