/*
 * Flow collector that calls refresh on the view model for every emitted Unit signal.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class RefreshCollector(private val model: HomeViewModel) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        model.refresh()
    }
}
