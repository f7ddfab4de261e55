/*
 * Removes both preference entries stored for a cache key, the JSON string under key_json and the
 * timestamp under key_ts.
 */
package com.jalranor.powtv_mobile.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

internal fun invalidateCacheKeyPreferences(preferences: MutablePreferences, cacheKey: String) {
    preferences.remove(stringPreferencesKey("${cacheKey}_json"))
    preferences.remove(longPreferencesKey("${cacheKey}_ts"))
}
