package com.jalranor.powtv_mobile.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import com.google.gson.Gson

/**
 * Same contract as [cachedListWrite] but for a single object. The `type`
 * parameter carries the concrete type so Gson serializes the right shape.
 */
suspend fun cachedObjWrite(
    preferences: MutablePreferences,
    jsonKey: Preferences.Key<String>,
    gson: Gson,
    value: Any,
    type: java.lang.reflect.Type,
    tsKey: Preferences.Key<Long>,
    now: Long,
) {
    // Overwrites any earlier payload; the timestamp below is set on the same preferences object,
    // so both reflect this fetch.
    preferences[jsonKey] = gson.toJson(value, type)
    preferences[tsKey] = now
}
