/*
 * Writes or clears OpenSubtitles sign-in values in a preferences edit, under keys that scoped()
 * derives from each name and the profile id.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun SettingsRepository.setOpenSubtitlesAuthEdit(preferences: MutablePreferences, token: String?, pid: String?, user: String?) {
    // A null or blank token signs out: the scoped entries become empty strings rather than being
    // removed.
    if (token.isNullOrBlank()) {
        preferences[scoped("opensubtitles_token", pid)] = ""
        preferences[scoped("opensubtitles_user", pid)] = ""
        // Without a profile the unscoped keys are cleared as well.
        if (pid.isNullOrBlank()) {
            preferences.remove(osTokenKey)
            preferences.remove(osUserKey)
        }
    } else {
        preferences[scoped("opensubtitles_token", pid)] = token
        preferences[scoped("opensubtitles_user", pid)] = user ?: ""
    }
}
