/*
 * Draws a profile name as a single-line, semibold, white label whose width is capped on a
 * cross-profile source card.
 */
package com.jalranor.powtv_mobile.ui.screens.details

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
internal fun CrossProfileSourceCardNameText(profileName: String) {
    // widthIn comes before padding, so the 130dp cap covers the padding too: with 10dp on each
    // side, the text itself gets at most 110dp, and longer names are cut to one line with an
    // ellipsis.
    Text(
        text = profileName,
        modifier = Modifier
            .widthIn(max = 130.dp)
            .padding(horizontal = 10.dp, vertical = 5.dp),
        color = Color.White,
        fontWeight = FontWeight.SemiBold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = MaterialTheme.typography.labelMedium
    )
}
