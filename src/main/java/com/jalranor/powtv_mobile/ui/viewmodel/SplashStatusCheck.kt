package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

/**
 * Runs the device check and the 1.5 s timer at once, so the splash waits for whichever is longer.
 */
internal suspend fun SplashViewModel.checkStatus(): String =
    coroutineScope {
        val deviceJob = async { checkDeviceStatus() }
        // Keeps the splash screen visible for at least 1.5 seconds.
        val timerJob = async { delay(1500) }

        val status = deviceJob.await()
        timerJob.await()
        status
    }
