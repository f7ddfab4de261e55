/*
 * Replaces a stored profile that has the same id inside a DataStore edit, writing the full list
 * back as JSON.
 */
package com.jalranor.powtv_mobile.data.session

import androidx.datastore.preferences.core.MutablePreferences
import com.jalranor.powtv_mobile.data.model.UserProfile

internal class ProfileUpdateEdit(
    private val repository: UserProfileRepository,
    private val updated: UserProfile
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        with(repository) {
            // The list is copied into a mutable one so that a single entry can be swapped in place
            // while the order of the others stays the same.
            val current = parse(preferences[KEY_USER_PROFILES]).toMutableList()
            val idx = current.indexOfFirst { it.id == updated.id }
            // An unknown id is ignored: nothing is added and the stored JSON is left untouched.
            if (idx != -1) {
                current[idx] = updated
                preferences[KEY_USER_PROFILES] = gson.toJson(current)
            }
        }
    }
}
