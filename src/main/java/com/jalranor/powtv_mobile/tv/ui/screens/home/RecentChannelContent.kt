/*
 * Draws one recently played channel as a 16:9 landscape poster card inside RowCardWrapper; invoke
 * runs once per list item, and clicking the card passes the item's streamUrl to onPlayChannel.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp

import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.tv.ui.components.TvPosterCard

/** One recent live-channel card; clicking it plays the channel's stream. */
internal class RecentChannelContent(
    private val recentChannelsFirstFocus: FocusRequester,
    private val onHeroFocus: (HeroInfo?, Boolean) -> Unit,
    private val recentChannels: State<List<PlaylistItem>>,
    private val landscapeCardWidth: Dp,
    private val onPlayChannel: (String) -> Unit,
) {
    @Composable
    operator fun invoke(item: PlaylistItem) {
        // Only a card whose item indexOf places at position 0 gets recentChannelsFirstFocus, and
        // an item equal to the list head also matches because indexOf compares by equality;
        // channels supply no hero info.
        RowCardWrapper(
            focusRequester = if (recentChannels.value.indexOf(item) == 0) recentChannelsFirstFocus else null,
            heroInfo = null,
            onHeroFocus = onHeroFocus,
        ) {
            // Fit keeps the whole logo inside the 16:9 frame, and the 640 by 360 decode size has
            // the same ratio.
            TvPosterCard(
                title = item.name,
                imageUrl = item.logoUrl,
                onClick = { onPlayChannel(item.streamUrl) },
                modifier = Modifier.width(landscapeCardWidth),
                aspectRatio = 16f / 9f,
                imageContentScale = ContentScale.Fit,
                maxDecodeSize = 640 to 360,
            )
        }
    }
}
