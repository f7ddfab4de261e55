/*
 * Seeds the profile list inside one preferences edit: it reads the stored JSON and, only when that
 * yields no profile while playlists exist, writes a single new profile and sets it as active.
 */
package com.jalranor.powtv_mobile.data.session

import androidx.datastore.preferences.core.MutablePreferences
import com.jalranor.powtv_mobile.data.model.ProfileAvatarCatalog
import com.jalranor.powtv_mobile.data.model.UserProfile
import java.util.UUID

/**
 * Si aucun profil n'existe mais des playlists existent, crée « Profil 1 »
 * (premier avatar du catalogue) et le marque actif.
 *
 * Owner : [UserProfileRepository.ensureDefaultProfile].
 */
internal class EnsureDefaultProfileUpdate(
    private val repository: UserProfileRepository,
    private val hasPlaylists: Boolean,
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        val existing = repository.parse(preferences[repository.KEY_USER_PROFILES])
        // Both conditions must hold, so a list that already has profiles is left as is and
        // repeated calls add no second default.
        if (existing.isEmpty() && hasPlaylists) {
            val first = UserProfile(
                id = UUID.randomUUID().toString(),
                name = "Profil 1",
                avatarKey = ProfileAvatarCatalog.keys.first(),
                color = ProfileAvatarCatalog.colorFor(ProfileAvatarCatalog.keys.first()).toInt()
            )
            preferences[repository.KEY_USER_PROFILES] = repository.gson.toJson(listOf(first))
            // Written in the same edit as the list, so the active id always names a stored
            // profile.
            preferences[repository.KEY_ACTIVE_USER_PROFILE_ID] = first.id
        }
    }
}
