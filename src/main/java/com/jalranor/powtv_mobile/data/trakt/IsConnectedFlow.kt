/*
 * Maps each value of the upstream nullable-string flow to a Boolean, emitted in the same order.
 */
package com.jalranor.powtv_mobile.data.trakt

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IsConnectedFlow(
    private val upstream: Flow<String?>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect starts a fresh collection of the upstream flow.
        upstream.collect(IsConnectedFlowCollector(collector))
    }
}
