/*
 * Renders one channel as a full-width button whose background shows whether the channel is in the
 * basket. Clicking runs ItemClickAction, and the inner row comes from ChannelButtonContent.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.multiview

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults

import com.jalranor.powtv_mobile.data.model.PlaylistItem

@Composable
internal fun ItemContent(
    items: List<PlaylistItem>,
    index: Int,
    basket: SnapshotStateList<PlaylistItem>,
    singlePick: Boolean,
    onLaunch: (List<PlaylistItem>) -> Unit,
    maxPanes: Int,
) {
    val ch = items[index]
    // This scans the basket on every recomposition. Reading the SnapshotStateList makes the button
    // recompose when picks change.
    val checked = basket.any { it.localId == ch.localId }

    Button(
        onClick = remember(singlePick, onLaunch, maxPanes, ch) {
            ItemClickAction(ch, singlePick, onLaunch, basket, maxPanes)
        },
        shape = ButtonDefaults.shape(
            shape = RoundedCornerShape(8.dp)
        ),
        colors = ButtonDefaults.colors(
            containerColor = Color(if (checked) 0x33E50914 else 0x18FFFFFF), contentColor = Color.White,
            focusedContainerColor = Color(0xFFE50914), focusedContentColor = Color.White
        ),
        modifier = Modifier.fillMaxWidth()
    ) {
        ChannelButtonContent(
            singlePick = singlePick,
            checked = checked,
            ch = ch
        )
    }
}
