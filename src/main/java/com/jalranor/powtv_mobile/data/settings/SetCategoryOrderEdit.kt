/*
 * Writes a category order into a preferences edit under the caller's key, as the single string
 * that encodeList returns.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal fun SettingsRepository.setCategoryOrderEdit(preferences: MutablePreferences, key: Preferences.Key<String>, order: List<String>) {
    preferences[key] = encodeList(order)
}
