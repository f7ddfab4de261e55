/*
 * After a short delay and only while the lifecycle is at least STARTED, requests focus on the
 * quick channel list or the category list, whichever the overlay mode shows, if that list has
 * items, swallowing any failure.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.jalranor.powtv_mobile.data.model.PlaylistItem
import kotlinx.coroutines.delay

/** Restore list focus to the channel or category list shown by the overlay while the lifecycle is started. */
internal suspend fun restoreListFocus(
    lifecycleOwner: LifecycleOwner,
    overlayMode: MutableState<LiveOverlayMode>,
    channels: State<List<PlaylistItem>>,
    favoriteChannels: State<List<PlaylistItem>>,
    quickListFocusRequester: FocusRequester,
    initialCategoryFocusSkipped: MutableState<Boolean>,
    categories: State<List<String>>,
    categoriesFocusRequester: FocusRequester
) {
    if (overlayMode.value == LiveOverlayMode.Channels) {
        delay(100)
        // Checked after the delay, since the screen may have stopped in the meantime.
        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            runCatching {
                // Items in either the channel list or the favorites list are enough.
                if (channels.value.isNotEmpty() || favoriteChannels.value.isNotEmpty()) {
                    runCatching { quickListFocusRequester.requestFocus() }
                }
            }
        }
    }
    if (overlayMode.value == LiveOverlayMode.Categories) {
        // The first call in Categories mode only sets the flag and skips focusing, so the category
        // list's initial focus is left alone, and later calls refocus it.
        if (!initialCategoryFocusSkipped.value) {
            initialCategoryFocusSkipped.value = true
            return
        }
        delay(100)
        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            runCatching {
                if (categories.value.isNotEmpty()) {
                    runCatching { categoriesFocusRequester.requestFocus() }
                }
            }
        }
    }
}
