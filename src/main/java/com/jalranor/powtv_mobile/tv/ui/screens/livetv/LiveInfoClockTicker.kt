/*
 * Refreshes the clock value about once a second while the live info overlay is shown, stopping at
 * the first check after it hides.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun tickLiveInfoClock(
    showLiveInfo: MutableState<Boolean>,
    liveInfoNowMs: MutableState<Long>
) {
    while (showLiveInfo.value) {
        liveInfoNowMs.value = System.currentTimeMillis()
        delay(1000L)
    }
}
