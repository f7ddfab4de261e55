package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Stores the Trakt last-activities value under the key scoped to [pid];
 * a null [value] is stored as an empty string.
 */
internal class TraktLastActivitiesUpdate(
    private val repository: SettingsRepository,
    private val pid: String?,
    private val value: String?,
) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        // The key comes from repository.scoped with pid, so different pid values write to separate
        // entries.
        val key = repository.scoped("trakt_last_activities", pid)
        preferences[key] = value.orEmpty()
    }
}
