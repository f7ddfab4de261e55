package com.jalranor.powtv_mobile.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferencesKeys

/**
 * Removes both the cached JSON and its timestamp so neither outlives the other.
 */
internal fun invalidateCacheKeyPreferences(preferences: MutablePreferences, cacheKey: String) {
    preferences.remove(PreferencesKeys.stringKey("${cacheKey}_json"))
    preferences.remove(PreferencesKeys.longKey("${cacheKey}_ts"))
}
