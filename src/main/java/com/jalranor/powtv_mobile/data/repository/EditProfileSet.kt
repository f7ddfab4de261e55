package com.jalranor.powtv_mobile.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/**
 * Ajoute/retire un `localId` du set CSV d'un `Preferences.Key<String>` (mutation in-place, pour le
 * lambda de `DataStore.edit`) — helper de [updateProfileSet].
 */
internal fun editProfileSet(
    preferences: MutablePreferences,
    key: Preferences.Key<String>,
    add: Boolean,
    localId: Int,
) {
    // A missing key, blank or non-numeric entries yield nothing, and duplicates collapse; e.g. "3,
    // 3,x" gives {3}.
    val ids = (preferences[key] ?: "")
        .split(',')
        .mapNotNull { it.trim().toIntOrNull() }
        .toMutableSet()
    if (add) ids.add(localId) else ids.remove(localId)
    preferences[key] = ids.joinToString(",")
}
