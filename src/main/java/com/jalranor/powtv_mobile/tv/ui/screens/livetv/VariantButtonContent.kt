/*
 * Lays out one channel variant as a button row: a bold quality label taken from the variant name,
 * the full name in dimmed text, and a source pill when source is present. The label and pill take
 * their natural widths, and the name absorbs whatever width is left.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.util.ChannelVariantGrouper

/**
 * Holds one PlaylistItem; invoke is the button's content, called with the button's RowScope.
 */
internal class VariantButtonContent(private val variant: PlaylistItem) {
    @Composable
    operator fun invoke(buttonScope: RowScope) {
        val variant = variant
    // The 12dp spacing sits between each pair of children, so the row has two gaps with the pill
    // and one without.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Quality label derived from the variant name.
        Text(
            text = ChannelVariantGrouper.qualityLabel(variant.name),
            fontWeight = FontWeight.Bold,
        )
        // weight(1f) makes this the only flexible child, so a long name is cut to one line with an
        // ellipsis rather than pushing the pill out of the row.
        Text(
            text = variant.name,
            color = Color.White.copy(alpha = 0.75f),
            modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
        // Source pill — small, secondary; only renders when the
        // variant has a non-blank source.
        variant.source?.takeIf { it.isNotBlank() }?.let { src ->
            Text(
                text = src,
                style = MaterialTheme.typography.labelSmall,
                color = Color.White,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                modifier = Modifier
                    .background(Color(0x33FFFFFF), RoundedCornerShape(6.dp))
                    .padding(horizontal = 8.dp, vertical = 3.dp),
            )
        }
    }
    }
}
