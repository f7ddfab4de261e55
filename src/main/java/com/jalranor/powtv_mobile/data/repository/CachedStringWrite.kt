package com.jalranor.powtv_mobile.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/**
 * Sibling of [cachedListWrite] / [cachedObjWrite] for prefs whose payload is a
 * single string, stored together with its freshness timestamp.
 */
suspend fun cachedStringWrite(
    preferences: MutablePreferences,
    valueKey: Preferences.Key<String>,
    value: String,
    timestampKey: Preferences.Key<Long>,
    now: Long,
) {
    // Stored verbatim without Gson; an empty string is stored like any other value.
    preferences[valueKey] = value
    preferences[timestampKey] = now
}
