package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

/**
 * Pushes a single Unit signal into the given collector per call.
 */
internal suspend fun emitHiddenUnit(collector: FlowCollector<Unit>) {
    collector.emit(Unit)
}
