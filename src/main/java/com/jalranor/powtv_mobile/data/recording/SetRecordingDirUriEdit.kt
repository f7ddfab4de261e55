/*
 * Stores a non-blank URI under the repository's directory key; null, empty or whitespace-only
 * input removes the key instead.
 */
package com.jalranor.powtv_mobile.data.recording

import androidx.datastore.preferences.core.MutablePreferences

/** DataStore edit that persists or clears the SAF directory URI. */
internal class SetRecordingDirUriEdit(
    private val uri: String?,
    private val repository: RecordingRepository,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        if (uri != null && uri.isNotBlank()) {
            preferences[repository.dirUriKey] = uri
        } else {
            // Removing the key rather than storing a blank value lets DirUriCollector report the
            // directory as null.
            preferences.remove(repository.dirUriKey)
        }
    }
}
