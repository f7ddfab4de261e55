package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.foundation.lazy.LazyListState

/** Scrolls the channel list back to its first item, ignoring any failure. */
internal suspend fun scrollChannelsToTop(listState: LazyListState) {
    // runCatching also swallows CancellationException, so a cancelled scroll doesn't propagate
    // from here.
    runCatching { listState.scrollToItem(0) }
}
