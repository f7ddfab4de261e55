/*
 * Waits 2000 ms, then resets the back-pressed-once flag to false.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.main

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun resetBackPressedOnce(backPressedOnce: MutableState<Boolean>) {
    delay(2000)
    backPressedOnce.value = false
}
