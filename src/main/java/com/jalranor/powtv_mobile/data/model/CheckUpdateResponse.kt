/*
 * Update-check result: whether an update exists, whether it is mandatory, and details of the
 * latest version.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class CheckUpdateResponse(
    @SerializedName("update_available") val updateAvailable: Boolean,
    @SerializedName("must_update") val mustUpdate: Boolean,
    @SerializedName("latest") val latest: LatestVersionInfo?,
) {
    /**
     * These getters have no backing field, so Gson never writes them; both return null when
     * "latest" is absent.
     */
    val downloadUrl: String? get() = latest?.downloadUrl
    val releaseNotes: String? get() = latest?.releaseNotes
}
