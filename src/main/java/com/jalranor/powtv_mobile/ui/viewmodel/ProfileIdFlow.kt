/*
 * Presents a profile flow as a flow of their ids; each collect call collects the source anew
 * through ProfileIdCollector.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.Profile

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ProfileIdFlow(
    private val source: Flow<Profile?>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(ProfileIdCollector(collector))
    }
}
