/*
 * Draws the inside of a language row from left to right: a label, an optional check mark and an
 * optional trailing icon. The owner passes focus in as a MutableState, so reading focused.value
 * here lets label weight and icon tints follow focus changes. The compact flag shrinks both the
 * vertical padding and the font size.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.language

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text

internal class LanguageRowContent(
    private val compact: Boolean,
    private val checked: Boolean,
    private val label: String,
    private val trailing: androidx.compose.ui.graphics.vector.ImageVector?,
    private val focused: androidx.compose.runtime.MutableState<Boolean>,
) {
    @Composable
    fun BoxScope.Content() {
        // With compact the row gets 12.dp vertical padding and 16.sp text; without it, 16.dp and
        // 18.sp.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = if (compact) 12.dp else 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the label all width left over after the icons, pushing them to the
            // end; it turns bold when focused or checked.
            Text(
                label,
                color = TextPrimary,
                fontSize = if (compact) 16.sp else 18.sp,
                fontWeight = if (focused.value || checked) FontWeight.Bold else FontWeight.Medium,
                modifier = Modifier.weight(1f),
            )
            if (checked) {
                Icon(
                    Icons.Default.Check,
                    contentDescription = null,
                    tint = if (focused.value) Color.White else AccentRed,
                    modifier = Modifier.size(20.dp),
                )
            }
            // The trailing icon comes after the check, so when both show, the check sits to its
            // left; both turn white on focus.
            if (trailing != null) {
                Icon(
                    trailing,
                    contentDescription = null,
                    tint = if (focused.value) Color.White else TextMuted,
                    modifier = Modifier.size(24.dp),
                )
            }
        }
    }
}
