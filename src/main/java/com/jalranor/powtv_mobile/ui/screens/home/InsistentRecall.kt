package com.jalranor.powtv_mobile.ui.screens.home

import com.jalranor.powtv_mobile.ui.viewmodel.EssaiViewModel
import kotlinx.coroutines.delay

/**
 * Marks the trial reminder as seen 15 seconds after it was shown insistently.
 * Does nothing when `insistant` is false.
 */
internal suspend fun insistentRecall(insistant: Boolean, essaiViewModel: EssaiViewModel) {
    if (insistant) {
        // If the calling coroutine is cancelled during this wait, rappelVu is skipped.
        delay(15_000)
        essaiViewModel.rappelVu()
    }
}
