/*
 * Copies each focus change into a shared Compose state, so anything reading isFocused recomposes
 * when focus moves.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.search

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

/**
 * Focus listener — tracks focus state via [isFocused].
 */
class FocusChangedHandler(private val isFocused: MutableState<Boolean>) : (FocusState) -> Unit {
    override fun invoke(it: FocusState) {
        isFocused.value = it.isFocused
    }
}
