package com.jalranor.powtv_mobile.data.session

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Suppression d'un profil : le retire de la liste, et repointe le profil actif
 * sur le premier restant si le supprimé l'était (sinon l'efface).
 *
 * Owner : [UserProfileRepository.deleteProfile].
 */
internal class DeleteProfileUpdate(
    private val repository: UserProfileRepository,
    private val id: String,
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        // An unknown id leaves the list unchanged, but the list is still rewritten.
        val remaining = repository.parse(preferences[repository.KEY_USER_PROFILES])
            .filter { it.id != id }
        preferences[repository.KEY_USER_PROFILES] = repository.gson.toJson(remaining)
        // The fallback is the first remaining profile in stored order, not sorted order. When none
        // remain, the active key is removed.
        if (preferences[repository.KEY_ACTIVE_USER_PROFILE_ID] == id) {
            val fallbackId = remaining.firstOrNull()?.id
            if (fallbackId != null) preferences[repository.KEY_ACTIVE_USER_PROFILE_ID] = fallbackId
            else preferences.remove(repository.KEY_ACTIVE_USER_PROFILE_ID)
        }
    }
}
