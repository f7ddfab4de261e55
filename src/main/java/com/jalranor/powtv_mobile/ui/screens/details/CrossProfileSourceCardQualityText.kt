/*
 * Draws a quality tag as the heaviest white label on a cross-profile source card, using the same
 * padding as the language tag.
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
internal fun CrossProfileSourceCardQualityText(quality: String) {
    // FontWeight.Black with labelMedium makes this tag larger and bolder than the labelSmall
    // language tag beside it.
    Text(
        text = quality,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
        color = Color.White,
        fontWeight = FontWeight.Black,
        style = MaterialTheme.typography.labelMedium
    )
}
