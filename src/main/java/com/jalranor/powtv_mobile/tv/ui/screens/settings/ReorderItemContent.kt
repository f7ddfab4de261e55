/*
 * Renders one row of the category reorder list as a drag handle, a name and a status icon, with
 * styling chosen from isMoving and hidden. isMoving outranks hidden, so a row that is both moving
 * and hidden gets the moving look on both icons. The row is its own full-width Row, so the name's
 * weight applies inside it.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragIndicator
import androidx.compose.material.icons.filled.UnfoldMore
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text

/** 카테고리 정렬 행 — 이동 중이면 강조하고, 숨김 카테고리는 흐리게 표시한다. */
class ReorderItemContent(
    private val isMoving: Boolean,
    private val hidden: Boolean,
    private val name: String,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The drag handle is always laid out at 18 dp and is only made transparent when not
            // moving. This keeps the name's start position the same whether or not the row is
            // being moved.
            Icon(
                Icons.Default.DragIndicator, null, modifier = Modifier.size(18.dp),
                tint = if (isMoving) AccentRed else Color.Transparent,
            )
            Text(
                name,
                modifier = Modifier.weight(1f),
                color = if (hidden) TextMuted else TextPrimary,
                fontSize = 14.sp,
                fontWeight = if (isMoving) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Icon(
                when { isMoving -> Icons.Default.UnfoldMore; hidden -> Icons.Default.VisibilityOff; else -> Icons.Default.Visibility },
                null,
                modifier = Modifier.size(18.dp),
                tint = if (isMoving) AccentRed else if (hidden) TextMuted else TextSecondary,
            )
        }
    }
}
