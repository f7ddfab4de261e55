/*
 * Declares the suspend Retrofit endpoints the app uses against Trakt: the OAuth device flow
 * (deviceCode, deviceToken polling, refreshToken), authorized sync reads and writes, and public
 * lookups by TMDB id or slug. Authorized calls take the Authorization value and the client id as
 * header parameters on each call, so callers must hold the token and pass it every time. Methods
 * that return Response<...> let the caller read the HTTP status and body itself. Methods that
 * return a model directly throw for non-2xx replies, as Retrofit suspend functions do.
 */
package com.jalranor.powtv_mobile.data.trakt

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

// Retrofit-service mot Trakt. `trakt-api-key`- og `trakt-api-version`-headerne
// settes pr kall.
interface TraktApiService {

    @Headers("Content-Type: application/json")
    @POST("oauth/device/code")
    suspend fun deviceCode(@Body body: TraktDeviceCodeRequest): TraktDeviceCodeResponse

    /**
     * Wrapping the reply in Response lets a polling loop inspect non-2xx statuses while the user
     * has not yet approved, instead of catching exceptions.
     */
    @Headers("Content-Type: application/json")
    @POST("oauth/device/token")
    suspend fun deviceToken(@Body body: TraktDeviceTokenRequest): Response<TraktTokenResponse>

    /**
     * Uses the same TraktTokenResponse model as deviceToken, so both paths can store tokens the
     * same way.
     */
    @Headers("Content-Type: application/json")
    @POST("oauth/token")
    suspend fun refreshToken(@Body body: TraktRefreshRequest): Response<TraktTokenResponse>

    /**
     * The Authorization string is sent verbatim, so the caller must supply the complete header
     * value.
     */
    @Headers("trakt-api-version: 2")
    @GET("sync/last_activities")
    suspend fun lastActivities(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String
    ): TraktLastActivities

    /**
     * type is inserted unchanged into the path, and the reply is decoded as a list of
     * TraktListItem.
     */
    @Headers("trakt-api-version: 2")
    @GET("sync/watched/{type}")
    suspend fun watched(
        @Path("type") type: String,
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String
    ): List<TraktListItem>

    @Headers("trakt-api-version: 2")
    @GET("sync/watchlist/{type}")
    suspend fun watchlist(
        @Path("type") type: String,
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String
    ): List<TraktListItem>

    /**
     * Takes no Authorization header, so this lookup works before login; type narrows the result
     * kinds through the query string.
     */
    @Headers("trakt-api-version: 2")
    @GET("search/tmdb/{tmdbId}")
    suspend fun searchByTmdb(
        @Path("tmdbId") tmdbId: Int,
        @Query("type") type: String,
        @Header("trakt-api-key") clientId: String
    ): List<TraktSearchResult>

    /**
     * type becomes the first path segment, so it selects the resource collection itself; extended
     * defaults to "full" when omitted.
     */
    @Headers("trakt-api-version: 2")
    @GET("{type}/{id}")
    suspend fun summary(
        @Path("type") type: String,
        @Path("id") idOrSlug: String,
        @Header("trakt-api-key") clientId: String,
        @Query("extended") extended: String = "full"
    ): TraktSummary

    @Headers("trakt-api-version: 2")
    @GET("{type}/{id}/stats")
    suspend fun stats(
        @Path("type") type: String,
        @Path("id") idOrSlug: String,
        @Header("trakt-api-key") clientId: String
    ): TraktStats

    @Headers("trakt-api-version: 2")
    @GET("sync/ratings/{type}")
    suspend fun userRatings(
        @Path("type") type: String,
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String
    ): List<TraktRatingItem>

    /**
     * The raw ResponseBody is returned undecoded, so callers judge success from the status code.
     */
    @Headers("Content-Type: application/json", "trakt-api-version: 2")
    @POST("sync/ratings")
    suspend fun addRatings(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String,
        @Body body: TraktRatingsRequest
    ): Response<ResponseBody>

    @GET("users/settings")
    suspend fun settings(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String,
        @Header("trakt-api-version") apiVersion: String = "2"
    ): TraktUserSettings

    @Headers("trakt-api-version: 2")
    @GET("sync/playback/{type}")
    suspend fun playback(
        @Path("type") type: String,
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String
    ): List<TraktListItem>

    @Headers("Content-Type: application/json", "trakt-api-version: 2")
    @POST("sync/watchlist")
    suspend fun addToWatchlist(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String,
        @Body body: TraktItemsRequest
    ): Response<ResponseBody>

    @Headers("Content-Type: application/json", "trakt-api-version: 2")
    @POST("sync/watchlist/remove")
    suspend fun removeFromWatchlist(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String,
        @Body body: TraktItemsRequest
    ): Response<ResponseBody>

    /**
     * addToHistory and addEpisodeToHistory post to the same path and differ only in body shape:
     * TraktItemsRequest versus episodes nested in TraktEpisodeHistoryRequest.
     */
    @Headers("Content-Type: application/json", "trakt-api-version: 2")
    @POST("sync/history")
    suspend fun addToHistory(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String,
        @Body body: TraktItemsRequest
    ): Response<ResponseBody>

    @Headers("Content-Type: application/json", "trakt-api-version: 2")
    @POST("sync/history")
    suspend fun addEpisodeToHistory(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String,
        @Body body: TraktEpisodeHistoryRequest
    ): Response<ResponseBody>

    /**
     * The remove pair mirrors the add pair: one path with two body types.
     */
    @Headers("Content-Type: application/json", "trakt-api-version: 2")
    @POST("sync/history/remove")
    suspend fun removeFromHistory(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String,
        @Body body: TraktItemsRequest
    ): Response<ResponseBody>

    @Headers("Content-Type: application/json", "trakt-api-version: 2")
    @POST("sync/history/remove")
    suspend fun removeEpisodeFromHistory(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String,
        @Body body: TraktEpisodeHistoryRequest
    ): Response<ResponseBody>

    /**
     * Reuses TraktRatingsRequest, the same body type that addRatings sends.
     */
    @Headers("Content-Type: application/json", "trakt-api-version: 2")
    @POST("sync/ratings/remove")
    suspend fun removeRatings(
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String,
        @Body body: TraktRatingsRequest
    ): Response<ResponseBody>

    /**
     * action is inserted into the path, so one method covers every scrobble action the caller
     * names.
     */
    @Headers("Content-Type: application/json", "trakt-api-version: 2")
    @POST("scrobble/{action}")
    suspend fun scrobble(
        @Path("action") action: String,
        @Header("Authorization") authorization: String,
        @Header("trakt-api-key") clientId: String,
        @Body body: TraktScrobbleRequest
    ): Response<ResponseBody>
}
