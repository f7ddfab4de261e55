/*
 * A cold flow: each collect starts a fresh collection of the upstream profile flow and sends ids
 * through UserProfileIdCollector.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.UserProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the current profile to its id.
internal class UserProfileIdFlow(private val upstream: Flow<UserProfile?>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(UserProfileIdCollector(collector))
    }
}
