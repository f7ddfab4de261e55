/*
 * Stores the Trakt cache JSON under the profile-scoped key; null is written as an empty string,
 * not removed.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun SettingsRepository.setTraktCacheEdit(preferences: MutablePreferences, pid: String?, json: String?) {
    preferences[scoped("trakt_cache", pid)] = json ?: ""
}
