package com.jalranor.powtv_mobile.data.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Only name, streamUrl and streamType have no default. Data class equality covers every field, so
 * two items differing only in localId or isFavorite are not equal.
 */
@Entity(
    tableName = "playlist_items",
    indices = [Index(value = ["profileId", "streamType", "groupTitle"]), Index(value = ["profileId", "id"])],
)
data class PlaylistItem(
    @PrimaryKey(autoGenerate = true) val localId: Int = 0,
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
    val syncFingerprint: String? = null,
    // Server of the Xtream account the item was imported from (null for M3U items)
    val xtreamServer: String? = null,
    // Source URL of an extra M3U source attached to an Xtream playlist (null otherwise)
    val urlTvgLogo: String? = null,
)
