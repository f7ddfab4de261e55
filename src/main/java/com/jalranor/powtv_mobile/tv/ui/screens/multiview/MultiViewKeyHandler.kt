/*
 * Turns remote and D-pad key events into changes on shared Compose state for a grid of playing
 * panes: focus moves, a per-pane menu, fullscreen and the pane count. OK/Enter is tracked across
 * key-down, key-repeat and key-up. A short press opens the focused pane fullscreen on release,
 * while holding until the key repeats opens the pane menu instead. okConsumed and okLongFired
 * carry that decision from down to up. Replace, remove and exit go through callbacks, and every
 * key-down bumps interactionTick.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.multiview

import android.view.KeyEvent

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent

import com.jalranor.powtv_mobile.data.model.PlaylistItem

/** Android TV remote / D-pad handling for [TvMultiViewScreen]. */
internal class MultiViewKeyHandler(
    private val panes: List<PlaylistItem>,
    private val onReplacePane: (Int) -> Unit,
    private val onRemovePane: (PlaylistItem) -> Unit,
    private val onExit: () -> Unit,
    private val hardCap: Int,
    private val interactionTick: MutableState<Int>,
    private val okConsumed: MutableState<Boolean>,
    private val okLongFired: MutableState<Boolean>,
    private val fullscreenPane: MutableState<Int?>,
    private val paneMenuFor: MutableState<Int?>,
    private val paneMenuIndex: MutableState<Int>,
    private val focusedPane: MutableState<Int>,
    private val paneCount: MutableState<Int>,
) : (ComposeKeyEvent) -> Boolean {
    /**
     * Returns true when the event is consumed. Every OK/Enter action is consumed in any state,
     * while other keys fall through when they are not a key-down, when there are no panes, or when
     * unmapped in grid mode.
     */
    override fun invoke(keyEvent: ComposeKeyEvent): Boolean {
        val native = keyEvent.nativeKeyEvent
        if (native.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || native.keyCode == KeyEvent.KEYCODE_ENTER || native.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            when (native.action) {
                KeyEvent.ACTION_DOWN -> {
                    interactionTick.value++
                    if (native.repeatCount == 0) {
                        // A fresh press clears both flags so state left from an earlier press
                        // cannot suppress this press's release.
                        okConsumed.value = false
                        okLongFired.value = false
                        if (fullscreenPane.value != null) {
                            fullscreenPane.value = null
                            // Marking the press consumed stops the matching key-up from reopening
                            // fullscreen right after leaving it.
                            okConsumed.value = true
                        } else if (paneMenuFor.value != null) {
                            val target = paneMenuFor.value ?: 0
                            val hideRemove = panes.size <= 1
                            // Menu rows are 0 fullscreen, 1 replace and 2 remove; with a single
                            // pane, row 2 does nothing.
                            when (paneMenuIndex.value) {
                                0 -> fullscreenPane.value = target
                                1 -> onReplacePane(target)
                                2 -> if (!hideRemove) panes.getOrNull(target)?.let { onRemovePane(it) }
                            }
                            paneMenuFor.value = null
                            okConsumed.value = true
                        }
                    } else {
                        // A repeated key-down means OK is held. okLongFired lets only the first
                        // repeat open the menu, and okConsumed keeps the release from also going
                        // fullscreen.
                        if (!okLongFired.value && fullscreenPane.value == null && paneMenuFor.value == null && panes.isNotEmpty()) {
                            okLongFired.value = true
                            okConsumed.value = true
                            paneMenuIndex.value = 0
                            paneMenuFor.value = focusedPane.value
                        }
                    }
                    return true
                }
                KeyEvent.ACTION_UP -> {
                    // A release with no consumed down is a short press and opens the focused pane
                    // fullscreen.
                    if (!okConsumed.value && fullscreenPane.value == null && paneMenuFor.value == null && panes.isNotEmpty()) {
                        fullscreenPane.value = focusedPane.value
                    }
                    okConsumed.value = false
                    okLongFired.value = false
                    return true
                }
                else -> return true
            }
        }
        if (native.action != KeyEvent.ACTION_DOWN) return false
        interactionTick.value++
        val n = panes.size
        // With no panes, non-OK keys are left to other handlers.
        if (n == 0) return false
        when {
            // Fullscreen swallows every key; only BACK returns to the grid.
            fullscreenPane.value != null -> {
                if (native.keyCode == KeyEvent.KEYCODE_BACK) fullscreenPane.value = null
                return true
            }
            paneMenuFor.value != null -> {
                when (native.keyCode) {
                    KeyEvent.KEYCODE_BACK -> paneMenuFor.value = null
                    // Adding 2 modulo 3 steps back one row with wrap, so row 0 goes to row 2.
                    KeyEvent.KEYCODE_DPAD_UP -> paneMenuIndex.value = (paneMenuIndex.value + 2) % 3
                    KeyEvent.KEYCODE_DPAD_DOWN -> paneMenuIndex.value = (paneMenuIndex.value + 1) % 3
                }
                return true
            }
            else -> {
                when (native.keyCode) {
                    // Left and right wrap around: with n = 4, moving left from pane 0 gives (0 - 1
                    // + 4) % 4 = 3.
                    KeyEvent.KEYCODE_DPAD_LEFT -> focusedPane.value = (focusedPane.value - 1 + n) % n
                    KeyEvent.KEYCODE_DPAD_RIGHT -> focusedPane.value = (focusedPane.value + 1) % n
                    // With more than two panes, up and down move by two, as if panes sit in rows
                    // of two. With n = 4, moving up from pane 1 gives (1 - 2 + 4) % 4 = 3.
                    KeyEvent.KEYCODE_DPAD_UP -> focusedPane.value = (focusedPane.value - (if (n > 2) 2 else 1) + n) % n
                    KeyEvent.KEYCODE_DPAD_DOWN -> focusedPane.value = (focusedPane.value + if (n > 2) 2 else 1) % n
                    KeyEvent.KEYCODE_CHANNEL_UP -> {
                        // Going past hardCap wraps to 2, or to hardCap if that is smaller, so
                        // hardCap 4 cycles 2, 3, 4, 2. Focus is then pulled back inside the new
                        // count.
                        paneCount.value = (paneCount.value + 1).let { p -> if (p > hardCap) minOf(2, hardCap) else p }
                        if (focusedPane.value >= paneCount.value) focusedPane.value = paneCount.value - 1
                    }
                    KeyEvent.KEYCODE_MENU -> {
                        paneMenuIndex.value = 0
                        paneMenuFor.value = focusedPane.value
                    }
                    KeyEvent.KEYCODE_BACK -> {
                        onExit()
                    }
                    else -> return false
                }
                return true
            }
        }
    }
}
