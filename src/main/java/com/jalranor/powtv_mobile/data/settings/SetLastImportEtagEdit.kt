/*
 * Sets one profile's import ETag in a preferences edit; null removes the entry, while any string,
 * even an empty one, is stored.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun SettingsRepository.setLastImportEtagEdit(
    preferences: MutablePreferences,
    etag: String?,
    profileId: String,
) {
    if (etag != null) preferences[importEtagKey(profileId)] = etag
    else preferences.remove(importEtagKey(profileId))
}
