/*
 * Parses the stored schedule JSON, removes clashing entries and writes the list back with the new
 * recording appended last.
 */
package com.jalranor.powtv_mobile.data.recording

import androidx.datastore.preferences.core.MutablePreferences

/** DataStore edit that deduplicates schedules and appends, then saves. */
internal class ScheduleEdit(
    private val repository: RecordingRepository,
    private val recording: ScheduledRecording,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // An entry is dropped on a matching id or an equal keyOf(streamUrl, startMs), so an entry
        // with a different id cannot keep a duplicate slot.
        val current = repository.parse(preferences[repository.schedulesKey])
            .filter { it.id != recording.id }
            .filter { repository.keyOf(it.streamUrl, it.startMs) != repository.keyOf(recording.streamUrl, recording.startMs) }
        preferences[repository.schedulesKey] = repository.gson.toJson(current + recording)
    }
}
