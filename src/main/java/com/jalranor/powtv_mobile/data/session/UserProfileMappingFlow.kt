package com.jalranor.powtv_mobile.data.session

import androidx.datastore.preferences.core.Preferences
import com.jalranor.powtv_mobile.data.model.UserProfile
import kotlinx.coroutines.flow.FlowCollector

/**
 * Mappe chaque snapshot de préférences en liste de profils parsée et triée.
 *
 * Construit depuis [UserProfileRepository.userProfiles]. Délègue à
 * [UserProfileMappingCollector].
 */
class UserProfileMappingFlow(
    private val source: kotlinx.coroutines.flow.Flow<Preferences>,
    private val repository: UserProfileRepository,
) : kotlinx.coroutines.flow.Flow<List<UserProfile>> {
    override suspend fun collect(collector: FlowCollector<List<UserProfile>>) {
        // Each collect starts a fresh collection of source with a new mapping collector, so
        // nothing is shared or cached between collectors.
        source.collect(UserProfileMappingCollector<Preferences>(collector, repository))
    }
}
