/*
 * Adapts a downstream collector of profile ids so it can collect profiles.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.Profile

import kotlinx.coroutines.flow.FlowCollector

internal class ProfileIdCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<Profile?> {
    override suspend fun emit(value: Profile?) {
        // A null profile is forwarded as a null id.
        collector.emit(value?.id)
    }
}
