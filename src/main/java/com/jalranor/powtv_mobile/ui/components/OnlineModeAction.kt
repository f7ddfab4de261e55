/*
 * Wraps the switch to online search as a plain () -> Unit click callback, handing its three states
 * to OnlineEntryItem.enableOnlineMode.
 */
package com.jalranor.powtv_mobile.ui.components

import androidx.compose.runtime.MutableState
import com.jalranor.powtv_mobile.data.subtitle.SubtitleOption

/** Click handler of the "search online" row. */
internal class OnlineModeAction(
    private val onlineResults: MutableState<List<SubtitleOption>?>,
    private val onlineError: MutableState<String?>,
    private val onlineMode: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        OnlineEntryItem.enableOnlineMode(onlineResults, onlineError, onlineMode)
    }
}
