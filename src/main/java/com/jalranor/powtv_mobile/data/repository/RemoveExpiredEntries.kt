package com.jalranor.powtv_mobile.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/** Supprime du store les entrées de cache expirées (horodatage, JSON et valeur de chaque base). */
internal fun removeExpiredEntries(preferences: MutablePreferences, expiredBases: List<String>) {
    // An empty list leaves preferences unchanged; a duplicate base just repeats removals.
    for (base in expiredBases) {
        // Each base owns three suffixed keys, one long and two strings, removed together.
        preferences.remove(longPreferencesKey("${base}_ts"))
        preferences.remove(stringPreferencesKey("${base}_json"))
        preferences.remove(stringPreferencesKey("${base}_value"))
    }
}
