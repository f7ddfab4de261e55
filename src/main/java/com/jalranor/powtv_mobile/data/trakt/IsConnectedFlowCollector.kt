/*
 * Adapts a Boolean collector so it can accept nullable strings.
 */
package com.jalranor.powtv_mobile.data.trakt

import kotlinx.coroutines.flow.FlowCollector

class IsConnectedFlowCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // Null, empty or whitespace-only values emit false; "abc" emits true.
        collector.emit(value.isNullOrBlank().not())
    }
}
