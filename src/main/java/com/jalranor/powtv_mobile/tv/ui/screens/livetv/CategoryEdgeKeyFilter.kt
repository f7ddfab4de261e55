package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.ui.input.key.KeyEvent

/**
 * Swallow DPAD_UP on the first category button (so a stray focus
 * key doesn't bubble into ancestors that may move focus elsewhere)
 * and DPAD_DOWN on the last, so focus stays within the rail.
 */
internal class CategoryEdgeKeyFilter(private val index: Int, private val uiCategories: List<String>) : (KeyEvent) -> Boolean {
    override operator fun invoke(it: KeyEvent): Boolean {
        val index = index
    val uiCategories = uiCategories
    if (it.nativeKeyEvent.action != android.view.KeyEvent.ACTION_DOWN) return false
    return when {
        // Returning true consumes the key. UP is eaten only at index 0 and DOWN only at the last
        // index. With an empty list, size - 1 is -1, which no index matches.
        it.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP -> index == 0
        it.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN -> index == uiCategories.size - 1
        else -> false
    }
    }
}
