/*
 * Result of a profile claim: how many profiles were claimed, merged and skipped, an optional
 * reason, and the resulting profiles.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson uses the generated no-argument constructor, so any missing count reads 0 and missing
 * profiles read as an empty list.
 */
data class ClaimProfilesResponse(
    @SerializedName("claimed") val claimed: Int = 0,
    @SerializedName("merged") val merged: Int = 0,
    @SerializedName("skipped") val skipped: Int = 0,
    @SerializedName("reason") val reason: String? = null,
    @SerializedName("profiles") val profiles: List<SupabaseUserProfile> = emptyList(),
)
