/*
 * Tracks the multi-view picker across calls through pickerWasOpen and, on the first call after it
 * closes, refocuses the category list if the overlay shows categories.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.livetv

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/** Return focus to the category list once the multi-view picker has closed. */
internal suspend fun restoreFocusAfterPicker(
    showMultiViewPicker: MutableState<Boolean>,
    pickerWasOpen: MutableState<Boolean>,
    overlayMode: MutableState<LiveOverlayMode>,
    categories: State<List<String>>,
    categoriesFocusRequester: FocusRequester
) {
    if (showMultiViewPicker.value) {
        pickerWasOpen.value = true
        return
    }
    if (!pickerWasOpen.value) return
    pickerWasOpen.value = false
    if (overlayMode.value != LiveOverlayMode.Categories || categories.value.isEmpty()) return
    // The short wait lets the list settle before focus is requested, and a failed request is
    // swallowed.
    delay(80)
    runCatching { categoriesFocusRequester.requestFocus() }
}
