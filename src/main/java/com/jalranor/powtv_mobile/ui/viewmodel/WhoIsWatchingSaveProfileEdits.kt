/*
 * Checks and saves edits to a profile. The name is trimmed and capped at 30 characters. The PIN
 * hash is kept, recomputed or cleared. The colour stored is taken from the catalogue for the new
 * avatar key.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.ProfileAvatarCatalog
import com.jalranor.powtv_mobile.data.model.UserProfile

internal suspend fun WhoIsWatchingViewModel.saveProfileEdits(
    newName: String, changePin: Boolean,
    profile: UserProfile, pin: String?, newAvatarKey: String
) {
    val trimmed = newName.trim().take(30)
    // With a blank name, an error is set and nothing is saved.
    if (trimmed.isBlank()) { _error.value = "missing_name"; return }
    // With changePin set, a null or blank pin removes the PIN.
    val newPinHash = if (!changePin) profile.pinHash
                    else if (!pin.isNullOrBlank()) userProfileRepository.hashPin(profile.id, pin)
                    else null
    userProfileRepository.updateProfile(
        profile.copy(
            name = trimmed,
            avatarKey = newAvatarKey,
            color = ProfileAvatarCatalog.colorFor(newAvatarKey).toInt(),
            pinHash = newPinHash
        )
    )
}
