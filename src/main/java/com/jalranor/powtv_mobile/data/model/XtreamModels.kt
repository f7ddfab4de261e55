/*
 * Holds the Gson models for Xtream Codes responses: login, category lists, stream entries, and the
 * VOD and series info payloads. Nearly every field is nullable with a null default, so a key the
 * server omits leaves null rather than a value. The few non-null fields are the ones that identify
 * an entry: category id and name, stream name and id, and episode id.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

// Xtream Codes `player_api.php` payloads. Numbers may arrive as strings, so most fields are text;
// di/NetworkModule normalises XtreamStream and tolerates arrays where objects are expected.

data class XtreamLoginResponse(
    @SerializedName("user_info") val userInfo: XtreamUserInfo? = null,
)

/** Field names as the server sends them. */
@Suppress("PropertyName")
data class XtreamUserInfo(
    val status: String? = null,
    val exp_date: String? = null,
    val max_connections: String? = null,
)

/**
 * Element of the list each category call returns; both fields are declared non-null.
 */
data class XtreamCategory(
    @SerializedName("category_id") val categoryId: String,
    @SerializedName("category_name") val categoryName: String,
)

data class XtreamStream(
    val num: Int? = null,
    val name: String,
    val streamType: String? = null,
    val streamId: Int,
    val streamIcon: String? = null,
    val added: String? = null,
    val categoryId: String? = null,
    val tvArchive: Int? = null,
    val directSource: String? = null,
    val containerExtension: String? = null,
    val tvArchiveDuration: Int? = null,
    val rating: String? = null,
    val rating5Based: Double? = null,
    val backdropPath: List<String>? = null,
    val categoryName: String? = null,
    val plot: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
    val releaseDate: String? = null,
)

/**
 * Wraps the VOD info object; a response without "info" leaves it null.
 */
data class XtreamVodInfoResponse(
    @SerializedName("info") val info: XtreamVodInfo? = null,
)

/**
 * The release key is lowercase "releasedate" here, while XtreamSeriesInfo reads "releaseDate". The
 * TMDB id arrives as text under "tmdb_id".
 */
data class XtreamVodInfo(
    @SerializedName("tmdb_id") val tmdbId: String? = null,
    @SerializedName("plot") val plot: String? = null,
    @SerializedName("cast") val cast: String? = null,
    @SerializedName("director") val director: String? = null,
    @SerializedName("genre") val genre: String? = null,
    @SerializedName("releasedate") val releaseDate: String? = null,
    @SerializedName("rating") val rating: String? = null,
    @SerializedName("backdrop_path") val backdropPath: List<String>? = null,
    @SerializedName("duration") val duration: String? = null,
)

/**
 * Episodes come grouped under the string keys of a JSON object. A missing section stays null, not
 * empty, so callers must guard it.
 */
data class XtreamSeriesInfoResponse(
    val info: XtreamSeriesInfo? = null,
    val seasons: List<XtreamSeason>? = null,
    val episodes: Map<String, List<XtreamEpisode>>? = null,
)

/**
 * The TMDB id key is "tmdb" here, not the "tmdb_id" used for VOD, and it is still kept as text.
 */
data class XtreamSeriesInfo(
    @SerializedName("name") val name: String? = null,
    @SerializedName("plot") val plot: String? = null,
    @SerializedName("cast") val cast: String? = null,
    @SerializedName("director") val director: String? = null,
    @SerializedName("genre") val genre: String? = null,
    @SerializedName("releaseDate") val releaseDate: String? = null,
    @SerializedName("rating") val rating: String? = null,
    @SerializedName("tmdb") val tmdbId: String? = null,
    @SerializedName("backdrop_path") val backdropPath: List<String>? = null,
)

/**
 * The season number is parsed as Int, unlike most numeric fields in this file.
 */
data class XtreamSeason(
    @SerializedName("season_number") val seasonNumber: Int? = null,
    @SerializedName("name") val name: String? = null,
)

/**
 * The episode id is non-null text. The season appears both here and in info, and either may be
 * missing.
 */
data class XtreamEpisode(
    @SerializedName("id") val id: String,
    @SerializedName("episode_num") val episodeNum: Int? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("container_extension") val containerExtension: String? = null,
    @SerializedName("season") val season: Int? = null,
    @SerializedName("info") val info: XtreamEpisodeInfo? = null,
)

/**
 * Duration and rating stay text as the server sends them.
 */
data class XtreamEpisodeInfo(
    @SerializedName("movie_image") val movieImage: String? = null,
    @SerializedName("plot") val plot: String? = null,
    @SerializedName("duration") val duration: String? = null,
    @SerializedName("rating") val rating: String? = null,
    @SerializedName("season") val season: Int? = null,
)
