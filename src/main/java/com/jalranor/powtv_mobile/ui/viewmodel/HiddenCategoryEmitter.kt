package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

/** Emits a single [Unit] to start the combined flow. */
internal suspend fun FlowCollector<Unit>.emitUnit() {
    // A combine over this flow emits nothing until this value arrives.
    emit(Unit)
}
