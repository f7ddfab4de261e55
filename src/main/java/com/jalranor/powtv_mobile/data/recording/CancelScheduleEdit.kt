/*
 * Parses the stored schedule JSON, keeps the entries with another id and writes them back through
 * Gson.
 */
package com.jalranor.powtv_mobile.data.recording

import androidx.datastore.preferences.core.MutablePreferences

/** DataStore edit that removes a single scheduled recording by id. */
internal class CancelScheduleEdit(
    private val repository: RecordingRepository,
    private val id: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val current = repository.parse(preferences[repository.schedulesKey])
            .filterNot { it.id == id }
        // An unknown id still rewrites the key with the same list.
        preferences[repository.schedulesKey] = repository.gson.toJson(current)
    }
}
