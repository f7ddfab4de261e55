/*
 * Sets the parental PIN under the given key in a preferences edit; a null or blank pin removes the
 * key instead.
 */
package com.jalranor.powtv_mobile.data.settings

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal fun setParentalPinEdit(preferences: MutablePreferences, pin: String?, key: Preferences.Key<String>) {
    if (pin.isNullOrBlank()) preferences.remove(key) else preferences[key] = pin
}
