package com.jalranor.powtv_mobile.data.model

/**
 * Only name, streamUrl and streamType have no default. Data class equality covers every field, so
 * two items differing only in localId or isFavorite are not equal.
 */
data class PlaylistItem(
    val localId: Int = 0,
    val name: String,
    val streamUrl: String,
    val logoUrl: String? = null,
    val backdropUrl: String? = null,
    val tmdbLogoUrl: String? = null,
    val groupTitle: String? = null,
    val streamType: StreamType,
    val id: String? = null,
    val rating: Double? = null,
    val added: Long? = null,
    val categoryId: String? = null,
    val language: String? = null,
    val plot: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
    val releaseDate: String? = null,
    val isFavorite: Boolean = false,
    val isPersonalList: Boolean = false,
    val profileId: String = "",
    val tvArchive: Int = 0,
    val tvArchiveDuration: Int = 0,
    val tmdbId: Int? = null, // TMDB ID
    val source: String? = null,
    // DRM license data
    val drmLicenseType: String? = null,
    val drmLicenseKey: String? = null,
    val syncFingerprint: String? = null
)
