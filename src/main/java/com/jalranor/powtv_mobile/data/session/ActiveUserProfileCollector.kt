/*
 * Turns each DataStore preferences snapshot into the active user profile by parsing the stored
 * profile list and matching the stored active id, then forwards the result downstream.
 */
package com.jalranor.powtv_mobile.data.session

import androidx.datastore.preferences.core.Preferences
import com.jalranor.powtv_mobile.data.model.UserProfile
import kotlinx.coroutines.flow.FlowCollector

class ActiveUserProfileCollector(
    private val collector: FlowCollector<UserProfile?>,
    private val repository: UserProfileRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        with(repository) {
            val allProfiles = parse(value[KEY_USER_PROFILES])
            val activeId = value[KEY_ACTIVE_USER_PROFILE_ID]
            // A null is emitted, not skipped, when no parsed profile has an id equal to the stored
            // active id.
            val active = allProfiles.find { it.id == activeId }
            collector.emit(active)
        }
    }
}
