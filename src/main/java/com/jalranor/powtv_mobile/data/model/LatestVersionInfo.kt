/*
 * Carries the newest release's details, read by Gson from snake_case JSON keys.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only the version code and mandatory flag are non-nullable.
 */
data class LatestVersionInfo(
    @SerializedName("version_code") val versionCode: Int,
    @SerializedName("version_name") val versionName: String?,
    @SerializedName("download_url") val downloadUrl: String?,
    @SerializedName("release_notes") val releaseNotes: String?,
    @SerializedName("is_mandatory") val isMandatory: Boolean
)
