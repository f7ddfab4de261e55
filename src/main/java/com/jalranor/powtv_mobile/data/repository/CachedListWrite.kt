package com.jalranor.powtv_mobile.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import com.google.gson.Gson

/**
 * Writes a freshly-fetched list to the cache together with the time it was
 * fetched, so a later read can decide whether the cached payload is still fresh.
 */
suspend fun cachedListWrite(
    prefs: MutablePreferences,
    payloadKey: Preferences.Key<String>,
    gson: Gson,
    value: List<*>,
    type: java.lang.reflect.Type,
    timestampKey: Preferences.Key<Long>,
    now: Long,
) {
    // The explicit type keeps element types Gson cannot read from an erased List; the timestamp is
    // set in the same edit.
    prefs[payloadKey] = gson.toJson(value, type)
    prefs[timestampKey] = now
}
