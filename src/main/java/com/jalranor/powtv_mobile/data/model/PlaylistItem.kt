/*
 * Defines the Room entity for stored playlist entries and an extension that trims its oversized
 * text before it is written. sanitizedForDb first compares each capped field against its limit and
 * returns the receiver unchanged when none exceed it. Otherwise it copies the item with every
 * capped field cut by capDb. URLs, titles, ids, language, release date and DRM data share the
 * short limit, while plot, cast, director and genre get the larger one.
 */
package com.jalranor.powtv_mobile.data.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Each composite index serves queries that filter on a leading prefix of its columns, such as
 * profileId alone or profileId with streamType.
 */
@Entity(
    tableName = "playlist_items",
    indices = [Index(value = ["profileId", "streamType", "groupTitle"]), Index(value = ["profileId", "id"])],
)
/**
 * Leaving localId at its default of 0 makes Room assign a new generated key on insert.
 */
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

// Maximum stored length for short text fields (URLs, titles, ids)
private const val DB_SHORT_FIELD_MAX = 8192
// Maximum stored length for long text fields (plot, cast, director, genre)
private const val DB_LONG_FIELD_MAX = 40_000

/**
 * Null stays null, and strings within the limit pass through. A longer string keeps only its first
 * max characters, so 10 characters with max 8 become 8.
 */
private fun capDb(s: String?, max: Int): String? {
    if (s == null) return null
    return if (s.length <= max) s else s.substring(0, max)
}

fun PlaylistItem.sanitizedForDb(): PlaylistItem {
    // Null fields count as length 0, so they never trigger the copy. This field-to-limit list must
    // match the copy below, or a field could be checked but never trimmed, or trimmed only when
    // another field overflows.
    val hasOverflow =
        name.length > DB_SHORT_FIELD_MAX ||
            streamUrl.length > DB_SHORT_FIELD_MAX ||
            (logoUrl?.length ?: 0) > DB_SHORT_FIELD_MAX ||
            (backdropUrl?.length ?: 0) > DB_SHORT_FIELD_MAX ||
            (tmdbLogoUrl?.length ?: 0) > DB_SHORT_FIELD_MAX ||
            (groupTitle?.length ?: 0) > DB_SHORT_FIELD_MAX ||
            (id?.length ?: 0) > DB_SHORT_FIELD_MAX ||
            (categoryId?.length ?: 0) > DB_SHORT_FIELD_MAX ||
            (language?.length ?: 0) > DB_SHORT_FIELD_MAX ||
            (releaseDate?.length ?: 0) > DB_SHORT_FIELD_MAX ||
            (plot?.length ?: 0) > DB_LONG_FIELD_MAX ||
            (cast?.length ?: 0) > DB_LONG_FIELD_MAX ||
            (director?.length ?: 0) > DB_LONG_FIELD_MAX ||
            (genre?.length ?: 0) > DB_LONG_FIELD_MAX ||
            (drmLicenseType?.length ?: 0) > DB_SHORT_FIELD_MAX ||
            (drmLicenseKey?.length ?: 0) > DB_SHORT_FIELD_MAX

    // This avoids allocating a copy in the common case where nothing is too long.
    if (!hasOverflow) return this

    // name and streamUrl are non-null, so capDb never returns null for them. The elvis only
    // satisfies the non-null type. A 50,000-character plot becomes 40,000, while a 100-character
    // name is unchanged.
    return copy(
        name = capDb(name, DB_SHORT_FIELD_MAX) ?: name,
        streamUrl = capDb(streamUrl, DB_SHORT_FIELD_MAX) ?: streamUrl,
        logoUrl = capDb(logoUrl, DB_SHORT_FIELD_MAX),
        backdropUrl = capDb(backdropUrl, DB_SHORT_FIELD_MAX),
        tmdbLogoUrl = capDb(tmdbLogoUrl, DB_SHORT_FIELD_MAX),
        groupTitle = capDb(groupTitle, DB_SHORT_FIELD_MAX),
        id = capDb(id, DB_SHORT_FIELD_MAX),
        categoryId = capDb(categoryId, DB_SHORT_FIELD_MAX),
        language = capDb(language, DB_SHORT_FIELD_MAX),
        plot = capDb(plot, DB_LONG_FIELD_MAX),
        cast = capDb(cast, DB_LONG_FIELD_MAX),
        director = capDb(director, DB_LONG_FIELD_MAX),
        genre = capDb(genre, DB_LONG_FIELD_MAX),
        releaseDate = capDb(releaseDate, DB_SHORT_FIELD_MAX),
        drmLicenseType = capDb(drmLicenseType, DB_SHORT_FIELD_MAX),
        drmLicenseKey = capDb(drmLicenseKey, DB_SHORT_FIELD_MAX)
    )
}
