package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.ui.focus.FocusRequester

/**
 * Safely requests focus on [firstFocus], swallowing any exception thrown.
 */
internal fun requestQualityFocus(firstFocus: FocusRequester) {
    // requestFocus throws if the requester is not yet attached; such failures are ignored.
    runCatching { firstFocus.requestFocus() }
}
