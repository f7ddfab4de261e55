/*
 * Builds the click handler and the row content for one channel button in the multiview picker. The
 * handler either launches a single channel or edits a shared basket of picked channels that is
 * capped at maxPanes. The row shows a check dot, the name and a quality label.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.multiview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.util.ChannelVariantGrouper

// Single-pick launches the channel right away; otherwise the channel is toggled in the basket.
internal fun ItemClickAction(
    item: PlaylistItem,
    singlePick: Boolean,
    onLaunch: (List<PlaylistItem>) -> Unit,
    basket: SnapshotStateList<PlaylistItem>,
    maxPanes: Int,
): () -> Unit {
    return {
        if (singlePick) {
            onLaunch(listOf(item))
        } else {
            // Matching is by localId, not object equality, so a different instance of the same
            // channel still counts as already picked and gets removed.
            val idx = basket.indexOfFirst { it.localId == item.localId }
            if (idx >= 0) {
                basket.removeAt(idx)
            } else {
                basket.add(item)
                // Adding past the cap drops the oldest picks first. For example, with maxPanes 4
                // and four picked, adding a fifth removes the one at index 0. If maxPanes is zero
                // or less, the new item is removed too and the basket ends empty.
                while (basket.size > maxPanes) {
                    basket.removeAt(0)
                }
            }
        }
    }
}

@Composable
internal fun ChannelButtonContent(
    singlePick: Boolean,
    checked: Boolean,
    ch: PlaylistItem,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The selection dot is drawn only in multi-pick mode, where a click toggles instead of
        // launching.
        if (!singlePick) {
            Dot(checked)
        }
        Text(
            text = ch.name, maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
        // The label is derived from the name text by ChannelVariantGrouper and keeps its natural
        // width, while the name takes the remaining weight and ellipsizes.
        Text(
            text = ChannelVariantGrouper.qualityLabel(ch.name),
            fontWeight = FontWeight.Bold,
            color = Color.White.copy(alpha = 0.6f)
        )
    }
}
