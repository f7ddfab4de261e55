/*
 * Gson-parsed response whose playlist field is nullable, so callers must check it.
 */
package com.jalranor.powtv_mobile.data.model

import com.google.gson.annotations.SerializedName

data class PlaylistAddResponse(
    @SerializedName("playlist") val playlist: SupabasePlaylist?
)
