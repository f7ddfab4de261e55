/*
 * Draws a series name as bold white text in the bodyMedium style, with 8 dp padding on all sides.
 */
package com.jalranor.powtv_mobile.ui.screens.series

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.data.model.PlaylistItem

@Composable
fun SeriesCardTitle(series: PlaylistItem) {
    // Long names stop at two lines and end in an ellipsis. The color is fixed white and is not
    // taken from the theme.
    Text(
        text = series.name,
        style = MaterialTheme.typography.bodyMedium,
        color = Color.White,
        fontWeight = FontWeight.Bold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
        modifier = Modifier.padding(8.dp)
    )
}
