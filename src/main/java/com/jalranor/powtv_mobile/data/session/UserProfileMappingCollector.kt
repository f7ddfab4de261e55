package com.jalranor.powtv_mobile.data.session

import androidx.datastore.preferences.core.Preferences
import com.jalranor.powtv_mobile.data.model.UserProfile
import kotlinx.coroutines.flow.FlowCollector

/**
 * Mappe chaque snapshot de préférences en liste de profils parsée et triée.
 *
 * Instancié depuis [UserProfileRepository.userProfiles] pour relayer vers le
 * collector aval. Trie avec [PositionComparator].
 */
class UserProfileMappingCollector<T>(
    private val collector: FlowCollector<List<UserProfile>>,
    private val repository: UserProfileRepository,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Unchecked cast: a value that is not Preferences throws ClassCastException. Parsing and
        // sorting rerun on every snapshot, even an unchanged one.
        val prefs = value as Preferences
        collector.emit(
            repository.parse(prefs[repository.KEY_USER_PROFILES])
                .sortedWith(PositionComparator())
        )
    }
}
