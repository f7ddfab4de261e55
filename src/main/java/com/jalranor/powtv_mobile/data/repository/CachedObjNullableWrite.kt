package com.jalranor.powtv_mobile.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import com.google.gson.Gson

/**
 * Sibling of [cachedObjWrite] for payloads that may be null. Stores [nullSentinel]
 * when the value is null (or serializes to null), so a cached null can be told apart
 * from a missing key; the timestamp is written either way.
 */
suspend fun cachedObjNullableWrite(
    preferences: MutablePreferences,
    jsonKey: Preferences.Key<String>,
    gson: Gson,
    value: Any?,
    nullSentinel: String,
    type: java.lang.reflect.Type,
    tsKey: Preferences.Key<Long>,
    now: Long,
) {
    val jsonValue = if (value != null) {
        gson.toJson(value, type) ?: nullSentinel
    } else {
        // Sentinel instead of removing the key, so a cached null differs from never fetched.
        nullSentinel
    }
    preferences[jsonKey] = jsonValue
    // Written for null too, so a cached null counts as fresh.
    preferences[tsKey] = now
}
