package com.jalranor.powtv_mobile.ui.screens.livetv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalranor.powtv_mobile.data.model.PlaylistItem

/**
 * Renders the channel logo within the list row view.
 *
 * @property channel The [PlaylistItem] whose logo needs to be rendered.
 */
internal class ChannelListRowLogo(
    private val channel: PlaylistItem
) {
    @Composable
    fun invoke() {
        // Padding comes before background, so the tint fills only the inner area and leaves an
        // 8.dp untinted margin. Swapping the two would tint the margin as well.
        val modifier = Modifier
            .fillMaxSize()
            .padding(8.dp)
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.1f))
        // The fallback text is 16.sp here, smaller than the 30.sp used in the card layout.
        ChannelLogo(
            item = channel,
            modifier = modifier,
            fallbackSize = 16.sp
        )
    }
}
