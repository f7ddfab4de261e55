/*
 * Renders one alternate-channel entry as a single line: a bold source label on a faint rounded
 * chip, followed by the item's name, which takes the remaining width. The class holds one
 * ChannelAlternate and is called like a composable function with the caller's RowScope, so it can
 * fill the content slot of a TV Button.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.jalranor.powtv_mobile.ui.viewmodel.ChannelAlternate

/**
 * Row scope content lambda for a single alternate channel entry, passed as the
 * content of [androidx.tv.material3.Button].
 */
internal class AlternatesRowContent(
    private val alternate: ChannelAlternate,
) {
    /**
     * The operator lets an instance be called directly with a RowScope, but the layout is built in
     * its own nested Row.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        // The nested Row fills the available width, puts 12dp between label and name, and centres
        // both vertically.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The source label has no weight, so it keeps its natural width on one line and is
            // never squeezed by the name.
            Text(
                alternate.sourceName,
                modifier = Modifier
                    .background(Color(0x33FFFFFF), RoundedCornerShape(6.dp))
                    .padding(horizontal = 8.dp, vertical = 3.dp),
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            // The name gets weight(1f), so it takes only the width left after the label, and a
            // long name is ellipsised on one line.
            Text(
                alternate.item.name,
                modifier = Modifier.weight(1f),
                color = Color.White.copy(alpha = 0.85f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
