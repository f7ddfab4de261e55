package com.jalranor.powtv_mobile.data.recording

import androidx.datastore.preferences.core.MutablePreferences

/** DataStore edit that removes all scheduled recordings from Preferences. */
internal class CancelAllSchedulesEdit(
    private val repository: RecordingRepository,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // Removing the key drops every schedule at once; removing an absent key changes nothing.
        preferences.remove(repository.schedulesKey)
    }
}
