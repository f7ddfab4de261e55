/*
 * Draws the recent channels row for one lazy list item. invoke builds a remembered focus callback
 * that passes the shared coroutine scope, snap job holder, focus flag, section keys, list state
 * and trailing offset to snapToRow under the section key "recent_channels". It then hands the
 * current channel list to TvRow. RecentChannelContent draws each card from the first-focus
 * requester, hero callback, card width and play callback.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import com.jalranor.powtv_mobile.tv.R
import kotlinx.coroutines.Job

/** Recent channels row of [TvHomeScreen]; holds the state and callbacks the row uses. */
internal class RecentChannelsRow(
    private val lastFocusedSection: MutableState<String>,
    private val sectionKeys: androidx.compose.runtime.State<List<String>>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val listState: androidx.compose.foundation.lazy.LazyListState,
    private val rowTrailingPx: Int,
    private val snapJob: java.util.concurrent.atomic.AtomicReference<Job?>,
    private val recentChannels: androidx.compose.runtime.State<List<PlaylistItem>>,
    private val userFocused: MutableState<Boolean>,
    private val recentChannelsFirstFocus: FocusRequester,
    private val onHeroFocus: (HeroInfo?, Boolean) -> Unit,
    private val landscapeCardWidth: androidx.compose.ui.unit.Dp,
    private val onPlayChannel: (String) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: androidx.compose.foundation.lazy.LazyItemScope) {
        // The callback is rebuilt only when one of these keys changes; userFocused is captured as
        // the same state object without being a key.
        val onSnap =
            remember(
                lastFocusedSection,
                sectionKeys,
                scope,
                listState,
                rowTrailingPx,
                snapJob,
            ) {
                { snapToRow(scope, snapJob, userFocused, lastFocusedSection, sectionKeys, listState, rowTrailingPx, "recent_channels") }
            }
        // TvRow is called with the lazy item's scope as its receiver.
        with(itemScope) {
            // Keying by localId keeps each card's identity stable when the list changes.
            TvRow(
                title = stringResource(R.string.recent_channels),
                items = recentChannels.value,
                onFocused = onSnap,
                key = { it.localId },
            ) { item ->
                // Channels give no hero details; a click plays the channel by its stream URL
                // rather than opening a detail screen.
                RecentChannelContent(recentChannelsFirstFocus, onHeroFocus, recentChannels, landscapeCardWidth, onPlayChannel)(item)
            }
        }
    }
}
