/*
 * Profiles result pairing user profiles with playlist-to-profile assignments, with each list empty
 * by default.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class DeviceProfilesResponse(
    @SerializedName("profiles")
    val profiles: List<SupabaseUserProfile> = emptyList(),
    @SerializedName("assignments")
    val assignments: List<PlaylistProfileAssignment> = emptyList(),
)
