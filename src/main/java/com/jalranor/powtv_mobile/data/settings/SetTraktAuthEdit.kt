/*
 * Writes or clears the four Trakt sign-in values in a preferences edit, each under a key that
 * scoped() derives from its name and the profile id.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun SettingsRepository.setTraktAuthEdit(preferences: MutablePreferences, access: String?, pid: String?, refresh: String?, createdAt: Long?, user: String?) {
    // A null or blank access token signs out: the scoped values become empty strings rather than
    // being removed.
    if (access.isNullOrBlank()) {
        preferences[scoped("trakt_access_token", pid)] = ""
        preferences[scoped("trakt_refresh_token", pid)] = ""
        preferences[scoped("trakt_created_at", pid)] = ""
        preferences[scoped("trakt_user", pid)] = ""
        // Without a profile the unscoped keys are cleared as well.
        if (pid.isNullOrBlank()) {
            preferences.remove(traktAccessKey)
            preferences.remove(traktRefreshKey)
            preferences.remove(traktCreatedKey)
            preferences.remove(traktUserKey)
        }
    } else {
        preferences[scoped("trakt_access_token", pid)] = access
        preferences[scoped("trakt_refresh_token", pid)] = refresh ?: ""
        // The timestamp is stored as text, so null becomes "0" and 1234 becomes "1234".
        preferences[scoped("trakt_created_at", pid)] = (createdAt ?: 0L).toString()
        preferences[scoped("trakt_user", pid)] = user ?: ""
    }
}
