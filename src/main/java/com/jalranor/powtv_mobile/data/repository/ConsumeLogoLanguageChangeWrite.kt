package com.jalranor.powtv_mobile.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/**
 * Stores [languageTag] as the last-seen logo language under [logoLangTagKey],
 * marking the language change as consumed.
 */
suspend fun consumeLogoLanguageChangeWrite(
    prefs: MutablePreferences,
    logoLangTagKey: Preferences.Key<String>,
    languageTag: String,
) {
    // Overwrites the previous tag; writing the same tag again leaves the state unchanged.
    prefs[logoLangTagKey] = languageTag
}
