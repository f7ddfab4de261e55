/*
 * Wraps a preferences flow so that each collection runs every emitted snapshot through an
 * ActiveUserProfileCollector, producing a flow of the active profile.
 */
package com.jalranor.powtv_mobile.data.session

import androidx.datastore.preferences.core.Preferences
import com.jalranor.powtv_mobile.data.model.UserProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ActiveUserProfileFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserProfileRepository
) : Flow<UserProfile?> {
    override suspend fun collect(collector: FlowCollector<UserProfile?>) {
        val activeUserProfileCollector =
            ActiveUserProfileCollector(
                collector,
                repository
            )
        // A new collector is built on every collect call, and collection suspends here, emitting
        // once per upstream snapshot until the upstream ends.
        upstream.collect(activeUserProfileCollector)
    }
}
