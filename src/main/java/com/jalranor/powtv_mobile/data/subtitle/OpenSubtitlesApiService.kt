/*
 * Declares the Retrofit contract for the OpenSubtitles API and its Gson bodies. Every call sends
 * the Api-Key and User-Agent headers. A login trades credentials for a token, a search lists
 * subtitles whose files carry ids, and a download request turns one of those ids into a link.
 */
package com.jalranor.powtv_mobile.data.subtitle

import com.google.gson.annotations.SerializedName
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/** OpenSubtitles REST API v1 (`https://api.opensubtitles.com/api/v1/`). */
interface OpenSubtitlesApiService {

    @POST("api/v1/login")
    suspend fun login(
        @Header("Api-Key") apiKey: String,
        @Header("User-Agent") userAgent: String,
        @Body request: OsLoginRequest,
    ): OsLoginResponse

    /**
     * Retrofit leaves out any query parameter passed as null, so a search can go by TMDB id, IMDb
     * id or free text alone, with season and episode sent only when given.
     */
    @GET("api/v1/subtitles")
    suspend fun searchSubtitles(
        @Header("Api-Key") apiKey: String,
        @Header("User-Agent") userAgent: String,
        @Query("languages") languages: String,
        @Query("tmdb_id") tmdbId: Int?,
        @Query("imdb_id") imdbId: String?,
        @Query("query") query: String?,
        @Query("type") type: String,
        @Query("season_number") season: Int?,
        @Query("episode_number") episode: Int?,
    ): OsSearchResponse

    /**
     * Retrofit omits the Authorization header when it is null, so the request can go out without a
     * login token.
     */
    @POST("api/v1/download")
    suspend fun requestDownload(
        @Header("Api-Key") apiKey: String,
        @Header("User-Agent") userAgent: String,
        @Header("Authorization") authorization: String?,
        @Body request: OsDownloadRequest,
    ): OsDownloadResponse
}

data class OsLoginRequest(
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String,
)

/**
 * Stays null when the reply carries no token.
 */
data class OsLoginResponse(@SerializedName("token") val token: String? = null)

data class OsSearchResponse(@SerializedName("data") val data: List<OsSubtitle> = emptyList())

data class OsSubtitle(@SerializedName("attributes") val attributes: OsSubtitleAttributes? = null)

data class OsSubtitleAttributes(
    @SerializedName("language") val language: String? = null,
    @SerializedName("release") val release: String? = null,
    @SerializedName("download_count") val downloadCount: Int? = null,
    @SerializedName("hearing_impaired") val hearingImpaired: Boolean? = null,
    @SerializedName("ai_translated") val aiTranslated: Boolean? = null,
    @SerializedName("files") val files: List<OsSubtitleFile> = emptyList(),
)

/**
 * The fileId here is the value that OsDownloadRequest expects.
 */
data class OsSubtitleFile(
    @SerializedName("file_id") val fileId: Long? = null,
    @SerializedName("file_name") val fileName: String? = null,
)

data class OsDownloadRequest(@SerializedName("file_id") val fileId: Long)

/**
 * Null when the reply holds no link.
 */
data class OsDownloadResponse(@SerializedName("link") val link: String? = null)

/** One subtitle the user can pick in the player. */
data class SubtitleOption(
    val fileId: Long,
    val language: String,
    val release: String,
    val downloadCount: Int,
    val hearingImpaired: Boolean,
    val aiTranslated: Boolean,
)
