/*
 * Maps each profile emitted by the source flow to its name, passing null on when the profile is
 * null.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.UserProfile

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Projects a `Flow<UserProfile?>` down to just the `name`, as a delegating Flow class. */
internal class ProfileNameFlow(private val source: Flow<UserProfile?>) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        // Each collect call collects the source again, and NameCollector forwards every mapped
        // value to the downstream collector.
        source.collect(NameCollector(collector))
    }

    private class NameCollector(private val collector: FlowCollector<String?>) :
        FlowCollector<UserProfile?> {
        override suspend fun emit(value: UserProfile?) {
            collector.emit(value?.name)
        }
    }
}
