/*
 * Lays out one channel entry as a padded, full-width row: the name takes whatever width is left
 * over, and an optional archive icon sits at the far right.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.data.model.PlaylistItem

/**
 * Row content for a channel button: channel name (bold while playing) plus a
 * right-aligned history icon for channels with archive (`tvArchive == 1`).
 */
@Composable
internal fun ChannelButtonContent(
    ch: PlaylistItem,
    isPlaying: Boolean,
) {
    // Because the name carries weight(1f), it absorbs all width not used by the spacer and icon,
    // which pins the icon to the right edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The name is limited to one line and cut with an ellipsis, so long names never wrap and
        // every button keeps the same height.
        Text(
            text = ch.name,
            modifier = Modifier.weight(1f),
            fontWeight = if (isPlaying) FontWeight.Bold else FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // Only the exact value 1 adds the icon. Any other value, including 0, leaves the name
        // alone across the whole row.
        if (ch.tvArchive == 1) {
            // Keeps a 10 dp gap so an ellipsized name never touches the icon.
            Spacer(Modifier.width(10.dp))
            // A null contentDescription marks the icon as decorative, so accessibility services
            // skip it.
            Icon(
                imageVector = Icons.Default.History,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color.White.copy(alpha = 0.75f),
            )
        }
    }
}
