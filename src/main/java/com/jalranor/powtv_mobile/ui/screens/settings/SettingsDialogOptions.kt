/*
 * Draws a vertical list of selectable rows, one for each string in options, and each row has a
 * round indicator and a label. The row whose index equals selected gets the accent background and
 * border, a filled dot and medium-weight text. Tapping a row just calls onSelect with that row's
 * index. The highlight moves only when a new SettingsDialogOptions is built with a different
 * selected value, because this class keeps no state of its own.
 */
package com.jalranor.powtv_mobile.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp


/**
 * Radio-style option list for a settings dialog; selecting an option reports its index.
 */
internal class SettingsDialogOptions(
    private val options: List<String>,
    private val selected: Int,
    private val onSelect: (Int) -> Unit,
) {
    /**
     * As a composable operator, an instance is drawn by calling it like a function inside a
     * Compose layout, as in SettingsDialogOptions(list, 1, cb)().
     */
    @Composable
    operator fun invoke() {
        val options = options
        val selected = selected
        val onSelect = onSelect
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Selection goes by position, not by label, so duplicate labels stay distinct. An
            // empty list draws an empty column, and a selected value outside 0 until options.size,
            // such as -1, leaves every row unhighlighted.
            options.forEachIndexed { index, label ->
                val optionModifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (index == selected) accentRed.copy(alpha = 0.1f) else androidx.compose.ui.graphics.Color.Transparent)
                    .border(
                        1.dp,
                        if (index == selected) accentRed.copy(alpha = 0.3f)
                        else borderDim,
                        RoundedCornerShape(10.dp)
                    )
                    .clickable { onSelect(index) }
                    .padding(horizontal = 14.dp, vertical = 12.dp)
                // The modifier chain clips before it paints, so the background and border follow
                // the 10 dp rounded corners. Padding comes after clickable, so the whole padded
                // row takes the tap.
                Row(
                    modifier = optionModifier,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The outer 18 dp circle is filled and ringed with accentRed when its row is
                    // selected, and otherwise uses bgField with a borderDim ring.
                    Box(
                        modifier = Modifier
                            .size(18.dp)
                            .clip(CircleShape)
                            .background(if (index == selected) accentRed else bgField)
                            .border(
                                1.5.dp,
                                if (index == selected) accentRed else borderDim,
                                CircleShape
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Only the selected row gets the 8 dp white inner dot, which the parent
                        // Box centres through contentAlignment.
                        if (index == selected) {
                            Box(
                                modifier = Modifier
                                    .size(8.dp)
                                    .clip(CircleShape)
                                    .background(Color.White)
                            )
                        }
                    }
                    Text(
                        text = label,
                        color = if (index == selected) textPri else textSec,
                        fontSize = 14.sp,
                        fontWeight = if (index == selected) FontWeight.Medium
                                     else FontWeight.Normal,
                    )
                }
            }
        }
    }
}
