/*
 * Deletion result listing removed playlist IDs, plus nullable deleted and scope values that
 * callers must null-check.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class DeleteProfileResponse(
    @SerializedName("deleted_playlist_ids")
    val deletedPlaylistIds: List<String> = emptyList(),
    @SerializedName("deleted")
    val deleted: Boolean? = null,
    @SerializedName("scope")
    val scope: String? = null,
)
