/*
 * Consumes D-pad key-downs that would move focus past the first or last programme row; every other
 * key and every key-up passes through.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.ui.input.key.KeyEvent
import com.jalranor.powtv_mobile.data.model.EpgProgram

internal class EpgEdgeKeyFilter(private val index: Int, private val rows: List<EpgProgram>) :
  (KeyEvent) -> Boolean {
    override operator fun invoke(event: KeyEvent): Boolean {
        val n = event.nativeKeyEvent
        if (n.action != NativeKeyEvent.ACTION_DOWN) return false
        if (n.keyCode == NativeKeyEvent.KEYCODE_DPAD_UP && index == 0) return true
        // With empty rows, size - 1 is -1, so DOWN never matches.
        return n.keyCode == NativeKeyEvent.KEYCODE_DPAD_DOWN && index == rows.size - 1
    }
  }
