package com.jalranor.powtv_mobile.data.recording

import androidx.datastore.preferences.core.MutablePreferences

/** DataStore edit that replaces the entire schedule list, discarding past entries. */
internal class PurgePastSchedulesEdit(
    private val repository: RecordingRepository,
    private val all: List<ScheduledRecording>,
    private val past: List<ScheduledRecording>,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // The result comes from all, not from preferences, so the stored list is replaced with all
        // minus every past entry.
        preferences[repository.schedulesKey] = repository.gson.toJson(all - past.toSet())
    }
}
