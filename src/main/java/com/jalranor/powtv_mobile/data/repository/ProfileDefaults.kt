package com.jalranor.powtv_mobile.data.repository

/**
 * Pairs the stored active profile id with the current profile's id.
 * - The first value falls back to [profileId], then to "default".
 * - The second value is [profileId], or "" when there is none.
 */
internal fun defaultProfileFields(
  activeProfileId: String?,
  profileId: String?
): Pair<String, String> =
  Pair(activeProfileId ?: profileId ?: "default", profileId ?: "")
