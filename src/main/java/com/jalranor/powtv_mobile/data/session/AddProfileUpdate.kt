package com.jalranor.powtv_mobile.data.session

import androidx.datastore.preferences.core.MutablePreferences
import com.jalranor.powtv_mobile.data.model.UserProfile

/**
 * Ajout d'un profil : ajoute [profile] à la liste persistée.
 *
 * Owner : [UserProfileRepository.addProfile]. Les dépendances sont capturées
 * en `val`.
 */
internal class AddProfileUpdate(
    private val repository: UserProfileRepository,
    private val current: List<UserProfile>,
    private val profile: UserProfile,
) {
    /**
     * Replaces the stored list with the captured current plus profile. The stored value is not
     * re-read, and duplicate ids are not checked.
     */
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[repository.KEY_USER_PROFILES] =
            repository.gson.toJson(current + profile)
    }
}
