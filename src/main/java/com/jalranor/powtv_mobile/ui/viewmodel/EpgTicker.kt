package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

private const val EPG_TICK_MS = 60_000L

/** Emits the current time (epoch ms) once a minute, forever. */
internal suspend fun FlowCollector<Long>.emitEpgTicks() {
    while (true) {
        // Emits before the first delay, so collectors get a time immediately.
        emit(System.currentTimeMillis())
        delay(EPG_TICK_MS)
    }
}
