/*
 * Declares the Retrofit calls the app makes to its backend. Each is a suspend function returning
 * Retrofit's Response, so a non-2xx reply comes back with its status code instead of throwing, and
 * callers decide what a failure means. Paths are relative and resolve against the base URL of the
 * Retrofit instance that builds this interface. The auth/v1 calls send the project key in an
 * apikey header, and the calls made for a signed-in user also send an Authorization header; most
 * functions/v1 calls carry only a JSON body.
 */
package com.jalranor.powtv_mobile.data.api

import com.jalranor.powtv_mobile.data.model.AccountDevicesResponse
import com.jalranor.powtv_mobile.data.model.AssignPlaylistProfileRequest
import com.jalranor.powtv_mobile.data.model.AuthRequest
import com.jalranor.powtv_mobile.data.model.AuthResponse
import com.jalranor.powtv_mobile.data.model.AuthUser
import com.jalranor.powtv_mobile.data.model.CheckUpdateRequest
import com.jalranor.powtv_mobile.data.model.CheckUpdateResponse
import com.jalranor.powtv_mobile.data.model.ClaimProfilesRequest
import com.jalranor.powtv_mobile.data.model.ClaimProfilesResponse
import com.jalranor.powtv_mobile.data.model.DeleteProfileRequest
import com.jalranor.powtv_mobile.data.model.DeleteProfileResponse
import com.jalranor.powtv_mobile.data.model.DevicePlaylistsResponse
import com.jalranor.powtv_mobile.data.model.DeviceProfilesRequest
import com.jalranor.powtv_mobile.data.model.DeviceProfilesResponse
import com.jalranor.powtv_mobile.data.model.DeviceRegistrationRequest
import com.jalranor.powtv_mobile.data.model.DeviceRegistrationResponse
import com.jalranor.powtv_mobile.data.model.LicenseCheckRequest
import com.jalranor.powtv_mobile.data.model.LicenseCheckResponse
import com.jalranor.powtv_mobile.data.model.LinkDeviceRequest
import com.jalranor.powtv_mobile.data.model.LinkDeviceResponse
import com.jalranor.powtv_mobile.data.model.PairStartRequest
import com.jalranor.powtv_mobile.data.model.PairStartResponse
import com.jalranor.powtv_mobile.data.model.PairStatusRequest
import com.jalranor.powtv_mobile.data.model.PairStatusResponse
import com.jalranor.powtv_mobile.data.model.PasswordResetRequest
import com.jalranor.powtv_mobile.data.model.PlaylistAddFunctionRequest
import com.jalranor.powtv_mobile.data.model.PlaylistAddResponse
import com.jalranor.powtv_mobile.data.model.PlaylistDeleteFunctionRequest
import com.jalranor.powtv_mobile.data.model.PlaylistUpdateFunctionRequest
import com.jalranor.powtv_mobile.data.model.RefreshRequest
import com.jalranor.powtv_mobile.data.model.SaveProfileRequest
import com.jalranor.powtv_mobile.data.model.SaveProfileResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The backend: Supabase Auth (`auth/v1`) for the account, and its edge functions (`functions/v1`)
 * for devices, licences, playlists, profiles and pairing. Devices name themselves by MAC address
 * and device key in each body.
 */
interface SupabaseService {

    /**
     * Creates an account from the AuthRequest; the reply is an AuthResponse.
     */
    @POST("auth/v1/signup")
    suspend fun signUpWithEmail(@Header("apikey") apiKey: String, @Body request: AuthRequest): Response<AuthResponse>

    /**
     * The grant_type query is part of the path string, so Retrofit sends it as written; the
     * refresh_token form below shares the same token path.
     */
    @POST("auth/v1/token?grant_type=password")
    suspend fun loginWithEmail(@Header("apikey") apiKey: String, @Body request: AuthRequest): Response<AuthResponse>

    /**
     * Asks the auth service to send a reset link; only the status matters, so the body type is
     * Unit.
     */
    @POST("auth/v1/recover")
    suspend fun requestPasswordReset(@Header("apikey") apiKey: String, @Body request: PasswordResetRequest): Response<Unit>

    /**
     * Trades the refresh token held in RefreshRequest for a new AuthResponse.
     */
    @POST("auth/v1/token?grant_type=refresh_token")
    suspend fun refreshSession(@Header("apikey") apiKey: String, @Body request: RefreshRequest): Response<AuthResponse>

    /**
     * Retrofit sends bearer exactly as given, so the caller builds the whole Authorization value.
     */
    @GET("auth/v1/user")
    suspend fun getAuthUser(@Header("Authorization") bearer: String, @Header("apikey") apiKey: String): Response<AuthUser>

    /**
     * Registration and the licence check identify the device only through the body, with no auth
     * headers.
     */
    @POST("functions/v1/register-device")
    suspend fun registerDevice(@Body request: DeviceRegistrationRequest): Response<DeviceRegistrationResponse>

    @POST("functions/v1/check-license")
    suspend fun checkLicense(@Body request: LicenseCheckRequest): Response<LicenseCheckResponse>

    /**
     * A GET with both headers and no body.
     */
    @GET("functions/v1/account-devices")
    suspend fun listAccountDevices(
        @Header("Authorization") bearer: String,
        @Header("apikey") apiKey: String,
    ): Response<AccountDevicesResponse>

    @POST("functions/v1/link-device")
    suspend fun linkDevice(
        @Header("Authorization") bearer: String,
        @Header("apikey") apiKey: String,
        @Body request: LinkDeviceRequest,
    ): Response<LinkDeviceResponse>

    /**
     * Pairing takes two calls, pair-start and pair-status, each with its own request and response
     * type and no headers.
     */
    @POST("functions/v1/pair-start")
    suspend fun pairStart(@Body request: PairStartRequest): Response<PairStartResponse>

    @POST("functions/v1/pair-status")
    suspend fun pairStatus(@Body request: PairStatusRequest): Response<PairStatusResponse>

    /**
     * Reuses LicenseCheckRequest as its body, the same shape that check-license sends.
     */
    @POST("functions/v1/device-playlists")
    suspend fun getDevicePlaylists(@Body request: LicenseCheckRequest): Response<DevicePlaylistsResponse>

    @POST("functions/v1/add-playlist")
    suspend fun addPlaylistFunction(@Body request: PlaylistAddFunctionRequest): Response<PlaylistAddResponse>

    /**
     * Returns Unit, so the result is judged by the status code alone; delete-playlist and
     * assign-playlist-profile work the same way.
     */
    @POST("functions/v1/update-playlist")
    suspend fun updatePlaylistFunction(@Body request: PlaylistUpdateFunctionRequest): Response<Unit>

    /**
     * The only playlist call that also sends the user's bearer and the apikey.
     */
    @POST("functions/v1/delete-playlist")
    suspend fun deletePlaylistFunction(
        @Header("Authorization") bearer: String,
        @Header("apikey") apiKey: String,
        @Body request: PlaylistDeleteFunctionRequest,
    ): Response<Unit>

    @POST("functions/v1/assign-playlist-profile")
    suspend fun assignPlaylistProfile(@Body request: AssignPlaylistProfileRequest): Response<Unit>

    /**
     * Saving and deleting a profile each return their own response type, unlike the playlist
     * update and delete calls.
     */
    @POST("functions/v1/save-profile")
    suspend fun saveProfileFunction(@Body request: SaveProfileRequest): Response<SaveProfileResponse>

    @POST("functions/v1/delete-profile")
    suspend fun deleteProfileFunction(@Body request: DeleteProfileRequest): Response<DeleteProfileResponse>

    @POST("functions/v1/claim-profiles")
    suspend fun claimProfiles(@Body request: ClaimProfilesRequest): Response<ClaimProfilesResponse>

    @POST("functions/v1/device-profiles")
    suspend fun getDeviceProfiles(@Body request: DeviceProfilesRequest): Response<DeviceProfilesResponse>

    /**
     * Its CheckUpdateResponse is what AppContent hands to UpdateDialog, which reads releaseNotes
     * and mustUpdate.
     */
    @POST("functions/v1/check-update")
    suspend fun checkUpdate(@Body request: CheckUpdateRequest): Response<CheckUpdateResponse>
}
