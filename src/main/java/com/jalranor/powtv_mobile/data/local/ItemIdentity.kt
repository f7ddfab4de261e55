package com.jalranor.powtv_mobile.data.local

/**
 * Lightweight snapshot of an item's DB state for change-detection during sync.
 */
data class ItemIdentity(
    val localId: Int,
    val id: String?,
    val isFavorite: Boolean,
    val isPersonalList: Boolean,
    val tmdbId: Int?,
    val syncFingerprint: String?,
    /** Category of the item; null when not set. */
    val groupTitle: String?
)
