/*
 * Emits an icon and a label into the calling layout: a 16 dp icon, a 6 dp gap, then 13 sp text
 * that turns bold when isActive is true.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text

class IconLabelContent(
    private val icon: ImageVector,
    private val label: String,
    private val isActive: Boolean,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The icon has no content description, so only the label text names the entry.
        Icon(icon, null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text(label, fontSize = 13.sp, fontWeight = if (isActive) FontWeight.Bold else FontWeight.Normal)
    }
}
