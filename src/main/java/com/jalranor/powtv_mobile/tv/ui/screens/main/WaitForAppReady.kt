package com.jalranor.powtv_mobile.tv.ui.screens.main

import android.os.SystemClock
import androidx.compose.runtime.MutableState
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.delay

// Polls until the app is ready, the rows stop loading or the timeout passes, then marks the app ready.
internal suspend fun waitForAppReady(homeViewModel: HomeViewModel, appReadyState: MutableState<Boolean>) {
    val timeoutMs = 25_000L
    // Monotonic clock, so wall-clock changes cannot move the 25 s deadline.
    val deadline = SystemClock.elapsedRealtime() + timeoutMs
    while (!appReadyState.value && SystemClock.elapsedRealtime() < deadline && homeViewModel.tmdbRowsLoading.value) {
        delay(150)
    }
    // Also reached on timeout, so the flag is always set.
    appReadyState.value = true
}
