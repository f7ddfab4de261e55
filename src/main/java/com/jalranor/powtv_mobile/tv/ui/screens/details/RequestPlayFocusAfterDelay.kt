package com.jalranor.powtv_mobile.tv.ui.screens.details

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Move D-pad focus to the Play/Resume button after a short delay.
 * A failing `requestFocus()` is ignored.
 */
internal suspend fun requestPlayFocusAfterDelay(playButtonFocus: FocusRequester) {
    // requestFocus() throws if the requester is not yet attached to a node.
    delay(150)
    runCatching { playButtonFocus.requestFocus() }
}
