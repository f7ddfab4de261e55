/*
 * Draws one row of the category lock list, with the category name on the left and a lock icon on
 * the right whose shape and tint follow the locked flag given at construction. The instance is
 * called as a composable with a RowScope. The layout sits in its own full-width Row, so that Row
 * places both children.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text

import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel

class CategoryLockRowContent(
    private val item: SettingsViewModel.CategoryManageUi,
    private val locked: Boolean,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                item.name,
                modifier = Modifier.weight(1f),
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Icon(
                if (locked) Icons.Default.Lock else Icons.Default.LockOpen,
                null,
                modifier = Modifier.size(18.dp),
                tint = if (locked) AccentRed else TextSecondary,
            )
        }
    }
}
