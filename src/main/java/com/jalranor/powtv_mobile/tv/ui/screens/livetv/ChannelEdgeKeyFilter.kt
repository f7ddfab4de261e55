package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.ui.input.key.KeyEvent
import com.jalranor.powtv_mobile.data.model.PlaylistItem

/**
 * Swallow DPAD_UP on the first channel row and DPAD_DOWN on the
 * last so focus doesn't bubble out of the channel list — mirrors
 * the behaviour of the category rail.
 */
internal class ChannelEdgeKeyFilter(private val index: Int, private val limitedChannels: List<PlaylistItem>) : (KeyEvent) -> Boolean {
    override operator fun invoke(it: KeyEvent): Boolean {
        val index = index
    val limitedChannels = limitedChannels
    if (it.nativeKeyEvent.action != android.view.KeyEvent.ACTION_DOWN) return false
    return when {
        it.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP -> index == 0
        // The index is checked against limitedChannels, the list actually shown. With 5 rows, DOWN
        // is swallowed only at index 4.
        it.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN -> index == limitedChannels.size - 1
        else -> false
    }
    }
}
