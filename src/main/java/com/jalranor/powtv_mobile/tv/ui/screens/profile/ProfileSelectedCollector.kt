/*
 * Runs the selection callback each time the collected flow emits, ignoring the emitted Unit value.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.profile

import kotlinx.coroutines.flow.FlowCollector

// TvProfileSelectionScreen
class ProfileSelectedCollector<T>(private val onProfileSelected: () -> Unit) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        onProfileSelected()
    }
}
