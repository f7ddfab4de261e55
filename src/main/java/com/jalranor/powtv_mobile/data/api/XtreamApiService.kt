/*
 * Declares the Retrofit calls to an Xtream Codes panel. Because @Url takes the whole address, one
 * service instance can reach any playlist's server. The username and password travel as query
 * parameters on every call, and each category call picks its list through a defaulted action
 * parameter.
 */
package com.jalranor.powtv_mobile.data.api

import com.jalranor.powtv_mobile.data.model.XtreamCategory
import com.jalranor.powtv_mobile.data.model.XtreamLoginResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/** Xtream Codes `player_api.php`; each call takes the full URL of the playlist's server. */
interface XtreamApiService {

    /**
     * Sends no action parameter; the body is read as XtreamLoginResponse, whose user_info holds
     * status, expiry and connection limit as text.
     */
    @GET
    suspend fun login(
        @Url url: String,
        @Query("username") username: String,
        @Query("password") password: String,
    ): Response<XtreamLoginResponse>

    /**
     * Callers leave action at its default; live, VOD and series categories all parse into the same
     * XtreamCategory list.
     */
    @GET
    suspend fun getLiveCategories(
        @Url url: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_live_categories",
    ): Response<List<XtreamCategory>>

    /**
     * Differs from getLiveCategories only in the action value.
     */
    @GET
    suspend fun getVodCategories(
        @Url url: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_vod_categories",
    ): Response<List<XtreamCategory>>

    /**
     * Differs from getLiveCategories only in the action value.
     */
    @GET
    suspend fun getSeriesCategories(
        @Url url: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_series_categories",
    ): Response<List<XtreamCategory>>
}
